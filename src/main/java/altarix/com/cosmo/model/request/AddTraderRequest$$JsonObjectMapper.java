/*
 * Converts AddTraderRequest to and from JSON using a streaming Jackson parser and generator. parse
 * walks one JSON object and hands each key and value to parseField, which calls the matching
 * setter. serialize writes the three properties back under the same keys.
 */
package altarix.com.cosmo.model.request;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AddTraderRequest$$JsonObjectMapper extends JsonMapper<AddTraderRequest> {

  @Override
  public AddTraderRequest parse(JsonParser jsonParser) throws IOException {
    AddTraderRequest instance = new AddTraderRequest();
    // A fresh parser has no current token yet, so it is advanced once; a parser already on the
    // object start, as when this object is nested, is left in place.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any other value, such as an array or a scalar, is skipped whole and gives null rather than
    // an empty request.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // For unknown keys whose values are objects or arrays, this skips the whole value so the
      // loop resumes at the next key; for scalars it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(AddTraderRequest instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("trader_name".equals(fieldName)) {
      instance.setTrader_name(jsonParser.getValueAsString(null));
    } else if ("trader_phone".equals(fieldName)) {
      instance.setTrader_phone(jsonParser.getValueAsString(null));
    } else if ("trader_type_id".equals(fieldName)) {
      // A missing key leaves the field at its default 0, and a non-numeric value also gives 0
      // through getValueAsInt.
      instance.setTrader_type_id(jsonParser.getValueAsInt());
    }
  }

  @Override
  public void serialize(AddTraderRequest object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getTrader_name() != null) {
      jsonGenerator.writeStringField("trader_name", object.getTrader_name());
    }
    if (object.getTrader_phone() != null) {
      jsonGenerator.writeStringField("trader_phone", object.getTrader_phone());
    }
    // The int is always written, so an unset type id goes out as 0, while null strings are left
    // out.
    jsonGenerator.writeNumberField("trader_type_id", object.getTrader_type_id());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
