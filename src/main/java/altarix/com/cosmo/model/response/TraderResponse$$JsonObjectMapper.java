/*
 * Converts TraderResponse to and from JSON. The data array is parsed element by element with the
 * TradersItem mapper, and every other key is passed to the CosmoResponse mapper. serialize writes
 * data and then the parent's fields, all within one JSON object.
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

import altarix.com.cosmo.model.TradersItem;

public final class TraderResponse$$JsonObjectMapper extends JsonMapper<TraderResponse> {
  /**
   * Handles the fields TraderResponse inherits, for both directions, so only data is special-cased
   * here.
   */
  private static final JsonMapper<CosmoResponse> parentObjectMapper = LoganSquare.mapperFor(CosmoResponse.class);
  private static final JsonMapper<TradersItem> tradersItemMapper = LoganSquare.mapperFor(TradersItem.class);

  @Override
  public TraderResponse parse(JsonParser jsonParser) throws IOException {
    TraderResponse instance = new TraderResponse();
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
  public void parseField(TraderResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("data".equals(fieldName)) {
      // Null, object or scalar data becomes a null list; parse then skips an object value with
      // skipChildren.
      if (jsonParser.getCurrentToken() != JsonToken.START_ARRAY) {
        instance.setData(null);
        return;
      }
      ArrayList<TradersItem> collection1 = new ArrayList<TradersItem>();
      // Reads until END_ARRAY, so an empty array gives an empty list. Each element is added
      // exactly as the item mapper returns it.
      while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
        TradersItem item1;
        item1 = tradersItemMapper.parse(jsonParser);
        collection1.add(item1);
      }
      instance.setData(collection1);
    } else {
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(TraderResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<TradersItem> list = object.getData();
    if (list != null) {
      jsonGenerator.writeFieldName("data");
      jsonGenerator.writeStartArray();
      for (TradersItem element : list) {
        // Null traders are left out of the written array, so a list of three with one null writes
        // two.
        if (element != null) {
          tradersItemMapper.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // false tells the parent to append its fields to this object rather than opening a new one.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
