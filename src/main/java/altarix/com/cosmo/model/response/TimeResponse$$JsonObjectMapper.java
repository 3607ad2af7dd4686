/*
 * Converts TimeResponse to and from JSON. The data key is read as an array of OrderTime, one
 * element at a time through the OrderTime mapper. Other keys go to the CosmoResponse mapper. On
 * output, data is written first, then the parent's fields into the same object.
 */
package altarix.com.cosmo.model.response;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import altarix.com.cosmo.model.OrderTime;

public final class TimeResponse$$JsonObjectMapper extends JsonMapper<TimeResponse> {
  /**
   * Shared mapper for the fields TimeResponse inherits, used for every key except data and for
   * writing them.
   */
  private static final JsonMapper<CosmoResponse> parentObjectMapper = LoganSquare.mapperFor(CosmoResponse.class);
  private static final JsonMapper<OrderTime> orderTimeMapper = LoganSquare.mapperFor(OrderTime.class);

  @Override
  public TimeResponse parse(JsonParser jsonParser) throws IOException {
    TimeResponse instance = new TimeResponse();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(TimeResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("data".equals(fieldName)) {
      // A non-array data value sets the list to null; an object is then skipped by parse.
      if (jsonParser.getCurrentToken() != JsonToken.START_ARRAY) {
        instance.setData(null);
        return;
      }
      ArrayList<OrderTime> collection1 = new ArrayList<OrderTime>();
      // An empty array yields an empty list. Each parsed OrderTime is appended as the item mapper
      // returns it.
      while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
        OrderTime item1;
        item1 = orderTimeMapper.parse(jsonParser);
        collection1.add(item1);
      }
      instance.setData(collection1);
    } else {
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(TimeResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<OrderTime> list = object.getData();
    if (list != null) {
      jsonGenerator.writeFieldName("data");
      jsonGenerator.writeStartArray();
      for (OrderTime element : list) {
        // Null entries are not written, so the output array can be shorter than the list.
        if (element != null) {
          orderTimeMapper.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // false keeps the parent's fields inside this object instead of wrapping them in their own.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
