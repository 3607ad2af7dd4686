/*
 * Converts between JSON objects and DetailItem instances for LoganSquare, using Jackson's
 * streaming parser and generator. parse walks one object token by token and passes each key, with
 * the parser sitting on its value, to parseField. parseField matches the key against the known
 * names and stores the value through a DetailItem setter; unknown keys are ignored. serialize goes
 * the other way: it reads through the getters and writes one field per property, leaving out
 * string properties that are null.
 */
package altarix.com.cosmo.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Holds no fields of its own, so parse and serialize calls share no state through it.
 */
public final class DetailItem$$JsonObjectMapper extends JsonMapper<DetailItem> {
    @Override
    public DetailItem parse(JsonParser jsonParser) throws IOException {
        // The instance is built before the token check and is thrown away when the input turns out
        // not to be an object.
        DetailItem instance = new DetailItem();
        // A fresh parser has no current token yet, and advancing once puts it on the first token.
        // A parser already positioned on a nested value is left where it is.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Anything other than an object yields null. A JSON null or a scalar gives null directly,
        // and an array is skipped whole by skipChildren so the caller's parser ends up past it.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            instance = null;
        } else {
            // Each pass starts on a FIELD_NAME token. The loop stops at this object's own closing
            // brace, not a nested one, because nested values are skipped below.
            while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
                String fieldName = jsonParser.getCurrentName();
                // Moves from the key onto its value, so parseField reads the value rather than the
                // name.
                jsonParser.nextToken();
                parseField(instance, fieldName, jsonParser);
                // For a scalar this does nothing. For an object or array value, which no branch in
                // parseField consumes, it jumps to the matching end token so the next nextToken
                // lands on the following key. Without it, "extra": {"a":1} would have its inner
                // fields read as this object's own.
                jsonParser.skipChildren();
            }
        }
        return instance;
    }

    @Override
    public void parseField(DetailItem instance, String fieldName, JsonParser jsonParser) throws IOException {
        // Keys are matched exactly and case-sensitively, and a key that appears twice keeps its
        // last value because the setter overwrites. String fields use getValueAsString(null), so a
        // JSON null stores null and a number is stored as its text, e.g. 150 becomes "150".
        if ("amount_order".equals(fieldName)) {
            instance.setAmount_order(jsonParser.getValueAsString(null));
        } else if ("amount_payment".equals(fieldName)) {
            // Int fields use getValueAsInt, which Jackson coerces: 150 gives 150, the string "150"
            // gives 150, 12.7 gives 12, and null or unparsable text gives 0.
            instance.setAmount_payment(jsonParser.getValueAsInt());
        } else if ("apartment_number".equals(fieldName)) {
            instance.setApartment_number(jsonParser.getValueAsString(null));
        } else if ("category_name".equals(fieldName)) {
            instance.setCategory_name(jsonParser.getValueAsString(null));
        } else if ("created_at".equals(fieldName)) {
            instance.setCreated_at(jsonParser.getValueAsString(null));
        } else if ("full_address".equals(fieldName)) {
            // A JSON null here replaces the empty-string default DetailItem sets for fullAddress,
            // which changes what serialize writes for this key.
            instance.setFullAddress(jsonParser.getValueAsString(null));
        } else if ("id".equals(fieldName)) {
            instance.setId(jsonParser.getValueAsInt());
        } else if ("lat".equals(fieldName)) {
            instance.setLat(jsonParser.getValueAsString(null));
        } else if ("lng".equals(fieldName)) {
            instance.setLng(jsonParser.getValueAsString(null));
        } else if ("location_address".equals(fieldName)) {
            instance.setLocation_address(jsonParser.getValueAsString(null));
        } else if ("note".equals(fieldName)) {
            instance.setNote(jsonParser.getValueAsString(null));
        } else if ("notes_address".equals(fieldName)) {
            // The JSON key is notes_address while the property is noteAddress; likewise
            // trader_phone maps to traderPhone below.
            instance.setNoteAddress(jsonParser.getValueAsString(null));
        } else if ("order_date".equals(fieldName)) {
            instance.setOrder_date(jsonParser.getValueAsString(null));
        } else if ("order_id".equals(fieldName)) {
            instance.setOrder_id(jsonParser.getValueAsInt());
        } else if ("shipper_email".equals(fieldName)) {
            instance.setShipper_email(jsonParser.getValueAsString(null));
        } else if ("shipper_name".equals(fieldName)) {
            instance.setShipper_name(jsonParser.getValueAsString(null));
        } else if ("shipper_phone".equals(fieldName)) {
            instance.setShipper_phone(jsonParser.getValueAsString(null));
        } else if ("time_complited".equals(fieldName)) {
            instance.setTime_complited(jsonParser.getValueAsString(null));
        } else if ("time_order_from".equals(fieldName)) {
            instance.setTime_order_from(jsonParser.getValueAsString(null));
        } else if ("time_order_session".equals(fieldName)) {
            instance.setTime_order_session(jsonParser.getValueAsString(null));
        } else if ("time_order_to".equals(fieldName)) {
            instance.setTime_order_to(jsonParser.getValueAsString(null));
        } else if ("time_to_take".equals(fieldName)) {
            instance.setTime_to_take(jsonParser.getValueAsString(null));
        } else if ("trader_phone".equals(fieldName)) {
            instance.setTraderPhone(jsonParser.getValueAsString(null));
        } else if ("trader_name".equals(fieldName)) {
            instance.setTrader_name(jsonParser.getValueAsString(null));
        } else if ("transfer_name".equals(fieldName)) {
            instance.setTransfer_name(jsonParser.getValueAsString(null));
        } else if ("updated_at".equals(fieldName)) {
            instance.setUpdated_at(jsonParser.getValueAsString(null));
        } else if ("user_address".equals(fieldName)) {
            instance.setUser_address(jsonParser.getValueAsString(null));
        } else if ("user_email".equals(fieldName)) {
            instance.setUser_email(jsonParser.getValueAsString(null));
        } else if ("user_fullname".equals(fieldName)) {
            instance.setUser_fullname(jsonParser.getValueAsString(null));
        } else if ("user_phone".equals(fieldName)) {
            instance.setUser_phone(jsonParser.getValueAsString(null));
        }
    }

    @Override
    public void serialize(DetailItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // String properties are written only when non-null, so a value that arrived as JSON null
        // is dropped from the output rather than written as null.
        if (object.getAmount_order() != null) {
            jsonGenerator.writeStringField("amount_order", object.getAmount_order());
        }
        // The three int properties (amount_payment, id and order_id) are always written. A value
        // never set goes out as 0, so the output cannot tell a missing number from a real 0.
        jsonGenerator.writeNumberField("amount_payment", object.getAmount_payment());
        if (object.getApartment_number() != null) {
            jsonGenerator.writeStringField("apartment_number", object.getApartment_number());
        }
        if (object.getCategory_name() != null) {
            jsonGenerator.writeStringField("category_name", object.getCategory_name());
        }
        if (object.getCreated_at() != null) {
            jsonGenerator.writeStringField("created_at", object.getCreated_at());
        }
        // Because fullAddress starts as "", an item whose input had no full_address key still
        // writes "full_address":"". One whose input had full_address: null writes nothing.
        if (object.getFullAddress() != null) {
            jsonGenerator.writeStringField("full_address", object.getFullAddress());
        }
        jsonGenerator.writeNumberField("id", object.getId());
        if (object.getLat() != null) {
            jsonGenerator.writeStringField("lat", object.getLat());
        }
        if (object.getLng() != null) {
            jsonGenerator.writeStringField("lng", object.getLng());
        }
        if (object.getLocation_address() != null) {
            jsonGenerator.writeStringField("location_address", object.getLocation_address());
        }
        if (object.getNote() != null) {
            jsonGenerator.writeStringField("note", object.getNote());
        }
        if (object.getNoteAddress() != null) {
            jsonGenerator.writeStringField("notes_address", object.getNoteAddress());
        }
        if (object.getOrder_date() != null) {
            jsonGenerator.writeStringField("order_date", object.getOrder_date());
        }
        jsonGenerator.writeNumberField("order_id", object.getOrder_id());
        if (object.getShipper_email() != null) {
            jsonGenerator.writeStringField("shipper_email", object.getShipper_email());
        }
        if (object.getShipper_name() != null) {
            jsonGenerator.writeStringField("shipper_name", object.getShipper_name());
        }
        if (object.getShipper_phone() != null) {
            jsonGenerator.writeStringField("shipper_phone", object.getShipper_phone());
        }
        if (object.getTime_complited() != null) {
            jsonGenerator.writeStringField("time_complited", object.getTime_complited());
        }
        if (object.getTime_order_from() != null) {
            jsonGenerator.writeStringField("time_order_from", object.getTime_order_from());
        }
        if (object.getTime_order_session() != null) {
            jsonGenerator.writeStringField("time_order_session", object.getTime_order_session());
        }
        if (object.getTime_order_to() != null) {
            jsonGenerator.writeStringField("time_order_to", object.getTime_order_to());
        }
        if (object.getTime_to_take() != null) {
            jsonGenerator.writeStringField("time_to_take", object.getTime_to_take());
        }
        // The output key trader_phone must match the key parseField reads, or this value will not
        // survive a parse after serialize.
        if (object.getTraderPhone() != null) {
            jsonGenerator.writeStringField("trader_phone", object.getTraderPhone());
        }
        if (object.getTrader_name() != null) {
            jsonGenerator.writeStringField("trader_name", object.getTrader_name());
        }
        if (object.getTransfer_name() != null) {
            jsonGenerator.writeStringField("transfer_name", object.getTransfer_name());
        }
        if (object.getUpdated_at() != null) {
            jsonGenerator.writeStringField("updated_at", object.getUpdated_at());
        }
        if (object.getUser_address() != null) {
            jsonGenerator.writeStringField("user_address", object.getUser_address());
        }
        if (object.getUser_email() != null) {
            jsonGenerator.writeStringField("user_email", object.getUser_email());
        }
        if (object.getUser_fullname() != null) {
            jsonGenerator.writeStringField("user_fullname", object.getUser_fullname());
        }
        if (object.getUser_phone() != null) {
            jsonGenerator.writeStringField("user_phone", object.getUser_phone());
        }
        // Mirrors the writeStartObject above; using the same flag for both keeps the braces
        // balanced.
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
