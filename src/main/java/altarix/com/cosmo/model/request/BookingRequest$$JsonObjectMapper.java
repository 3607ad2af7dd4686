/*
 * Converts BookingRequest to and from JSON. parse checks that the input is an object, then loops
 * over its keys, calling parseField for each one and skipping nested values that no branch reads.
 * serialize writes the nine properties in a fixed order. The ints are always written, and each
 * string is written only when it is non-null.
 */
package altarix.com.cosmo.model.request;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class BookingRequest$$JsonObjectMapper extends JsonMapper<BookingRequest> {

  @Override
  public BookingRequest parse(JsonParser jsonParser) throws IOException {
    BookingRequest instance = new BookingRequest();
    // Advances only when the parser has not started yet, so a call made while already positioned
    // on an object does not skip it.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value is consumed whole and null is returned, so the caller's parser is left
    // after that value.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Consumes object or array values under keys that parseField ignores; for scalars it has no
      // effect.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(BookingRequest instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("apartment_number".equals(fieldName)) {
      instance.setApartment_number(jsonParser.getValueAsString(null));
    } else if ("category_id".equals(fieldName)) {
      // Key and setter names differ here: category_id fills cateId, and further down
      // client_location_id fills locationId. serialize uses the same pairs, so a round trip keeps
      // the values.
      instance.setCateId(jsonParser.getValueAsInt());
    } else if ("description".equals(fieldName)) {
      instance.setDescription(jsonParser.getValueAsString(null));
    } else if ("client_location_id".equals(fieldName)) {
      instance.setLocationId(jsonParser.getValueAsInt());
    } else if ("order_date".equals(fieldName)) {
      instance.setOrderDate(jsonParser.getValueAsString(null));
    } else if ("order_time_id".equals(fieldName)) {
      // Missing keys leave the int fields at 0; a value that is not a number also becomes 0
      // through getValueAsInt.
      instance.setOrderTimeId(jsonParser.getValueAsInt());
    } else if ("trader_id".equals(fieldName)) {
      instance.setTraderId(jsonParser.getValueAsInt());
    } else if ("trader_name".equals(fieldName)) {
      instance.setTrader_name(jsonParser.getValueAsString(null));
    } else if ("trader_phone".equals(fieldName)) {
      instance.setTrader_phone(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(BookingRequest object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getApartment_number() != null) {
      jsonGenerator.writeStringField("apartment_number", object.getApartment_number());
    }
    // Each int id is written even if it was never set, so an unset category goes out as
    // "category_id": 0.
    jsonGenerator.writeNumberField("category_id", object.getCateId());
    if (object.getDescription() != null) {
      jsonGenerator.writeStringField("description", object.getDescription());
    }
    jsonGenerator.writeNumberField("client_location_id", object.getLocationId());
    // A null date is omitted entirely rather than written as JSON null.
    if (object.getOrderDate() != null) {
      jsonGenerator.writeStringField("order_date", object.getOrderDate());
    }
    jsonGenerator.writeNumberField("order_time_id", object.getOrderTimeId());
    jsonGenerator.writeNumberField("trader_id", object.getTraderId());
    if (object.getTrader_name() != null) {
      jsonGenerator.writeStringField("trader_name", object.getTrader_name());
    }
    if (object.getTrader_phone() != null) {
      jsonGenerator.writeStringField("trader_phone", object.getTrader_phone());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
