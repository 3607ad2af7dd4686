/*
 * Converts LocationResponse to and from JSON. parseField reads data as an array of LocaitonItem
 * through that type's mapper, and sends every other key to the CosmoResponse mapper. serialize
 * writes the data array before the parent's fields, all inside one object.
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

import altarix.com.cosmo.model.LocaitonItem;

public final class LocationResponse$$JsonObjectMapper extends JsonMapper<LocationResponse> {
  /**
   * Reads and writes the inherited CosmoResponse fields, so keys other than data are never lost or
   * duplicated here.
   */
  private static final JsonMapper<CosmoResponse> parentObjectMapper = LoganSquare.mapperFor(CosmoResponse.class);
  private static final JsonMapper<LocaitonItem> locaitonItemMapper = LoganSquare.mapperFor(LocaitonItem.class);

  @Override
  public LocationResponse parse(JsonParser jsonParser) throws IOException {
    LocationResponse instance = new LocationResponse();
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
  public void parseField(LocationResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("data".equals(fieldName)) {
      // If data is not an array (null, an object or a scalar), the list is set to null; parse then
      // skips an object value.
      if (jsonParser.getCurrentToken() != JsonToken.START_ARRAY) {
        instance.setData(null);
        return;
      }
      ArrayList<LocaitonItem> collection1 = new ArrayList<LocaitonItem>();
      // An empty array gives an empty list rather than null; each element goes through the item
      // mapper and is added as returned.
      while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
        LocaitonItem item1;
        item1 = locaitonItemMapper.parse(jsonParser);
        collection1.add(item1);
      }
      instance.setData(collection1);
    } else {
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(LocationResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<LocaitonItem> list = object.getData();
    if (list != null) {
      jsonGenerator.writeFieldName("data");
      jsonGenerator.writeStartArray();
      for (LocaitonItem element : list) {
        // Null entries are skipped, so they vanish from the written array and a later parse sees a
        // shorter list.
        if (element != null) {
          locaitonItemMapper.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // With false, the parent adds its fields to this object without opening a nested one.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
