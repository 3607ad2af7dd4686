/*
 * Converts ContactTypeResponse to and from JSON. The data array is handled here, one element at a
 * time through the ContactTypeItem mapper. Every other key is delegated to the CosmoResponse
 * mapper. serialize writes data first and then the inherited fields, all inside a single object.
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

public final class ContactTypeResponse$$JsonObjectMapper extends JsonMapper<ContactTypeResponse> {
  /**
   * Handles the inherited CosmoResponse fields when parsing and when writing, so this mapper only
   * has to deal with data.
   */
  private static final JsonMapper<CosmoResponse> parentObjectMapper = LoganSquare.mapperFor(CosmoResponse.class);
  private static final JsonMapper<ContactTypeItem> contactTypeItemMapper = LoganSquare.mapperFor(ContactTypeItem.class);

  @Override
  public ContactTypeResponse parse(JsonParser jsonParser) throws IOException {
    ContactTypeResponse instance = new ContactTypeResponse();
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
  public void parseField(ContactTypeResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("data".equals(fieldName)) {
      // A null, object or scalar value sets the list to null; an object is then skipped by the
      // skipChildren call in parse.
      if (jsonParser.getCurrentToken() != JsonToken.START_ARRAY) {
        instance.setData(null);
        return;
      }
      ArrayList<ContactTypeItem> collection1 = new ArrayList<ContactTypeItem>();
      // The loop stops on END_ARRAY, so an empty array yields an empty list, not null. Each
      // element is added exactly as the item mapper returns it.
      while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
        ContactTypeItem item1;
        item1 = contactTypeItemMapper.parse(jsonParser);
        collection1.add(item1);
      }
      instance.setData(collection1);
    } else {
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(ContactTypeResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<ContactTypeItem> list = object.getData();
    if (list != null) {
      jsonGenerator.writeFieldName("data");
      jsonGenerator.writeStartArray();
      for (ContactTypeItem element : list) {
        // Null elements are dropped on write, so a list of three with one null writes two items.
        if (element != null) {
          contactTypeItemMapper.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // Passing false makes the parent write its fields into this open object without braces of its
    // own.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
