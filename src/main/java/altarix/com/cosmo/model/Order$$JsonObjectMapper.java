/*
 * Converts Order objects to and from JSON using Jackson streaming parsers and generators, under
 * LoganSquare's JsonMapper contract. parse walks one JSON object key by key and hands each value
 * to parseField. parseField matches the key against a fixed set of names and stores the converted
 * value through the Order setters. Nested objects go to the per-type mappers held in the static
 * fields, both when reading and when writing. serialize writes the same keys, leaving out null
 * references but always writing the int fields.
 */
package altarix.com.cosmo.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Order$$JsonObjectMapper extends JsonMapper<Order> {
  /**
   * These mappers are looked up once, when the class is initialised, and are shared by every parse
   * and serialize call.
   */
  private static final JsonMapper<ShipperAvatarItem> ALTARIX_COM_COSMO_MODEL_SHIPPERAVATARITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(ShipperAvatarItem.class);
  private static final JsonMapper<DetailItem> ALTARIX_COM_COSMO_MODEL_DETAILITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(DetailItem.class);
  private static final JsonMapper<NotificaitonItem> ALTARIX_COM_COSMO_MODEL_NOTIFICAITONITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(NotificaitonItem.class);
  private static final JsonMapper<ContactType> ALTARIX_COM_COSMO_MODEL_CONTACTTYPE__JSONOBJECTMAPPER = LoganSquare.mapperFor(ContactType.class);
  private static final JsonMapper<TransferAvatar> ALTARIX_COM_COSMO_MODEL_TRANSFERAVATAR__JSONOBJECTMAPPER = LoganSquare.mapperFor(TransferAvatar.class);

  @Override
  public Order parse(JsonParser jsonParser) throws IOException {
    Order instance = new Order();
    // A parser that has not been advanced has no current token, so one step is taken to reach the
    // first token. A parser already on the object, as when a nested mapper calls in, is left where
    // it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object, such as a JSON null, array or number, yields null instead of
    // an Order. skipChildren moves past an array so the caller's parser stays in step.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass starts on a field name. The name is read, the parser steps onto the value, and
    // parseField consumes it. skipChildren then passes over any object or array that parseField
    // left unread, as for an unknown key. After a scalar or a nested closing brace it does
    // nothing, so the next nextToken lands on the next name or on the closing brace.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Order instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Keys are matched exactly and case-sensitively, and a key that matches no branch leaves the
    // instance unchanged. getValueAsString(null) gives null for a JSON null and turns a number
    // into its text, so "admin_id": 7 is stored as "7".
    if ("admin_id".equals(fieldName)) {
      instance.setAdmin_id(jsonParser.getValueAsString(null));
    } else if ("category_id".equals(fieldName)) {
      // getValueAsInt falls back to 0 when the value is null or cannot be read as a number. As a
      // result, an int field cannot tell a missing or null value from a real 0.
      instance.setCategory_id(jsonParser.getValueAsInt());
    } else if ("code".equals(fieldName)) {
      instance.setCode(jsonParser.getValueAsString(null));
    } else if ("contact_type".equals(fieldName)) {
      // The nested mapper's parse returns null when the value is not an object, so "contact_type":
      // null sets the field to null rather than failing.
      instance.setContact_type(ALTARIX_COM_COSMO_MODEL_CONTACTTYPE__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("created_date".equals(fieldName)) {
      instance.setCreatedDate(jsonParser.getValueAsString(null));
    } else if ("created_at".equals(fieldName)) {
      instance.setCreated_at(jsonParser.getValueAsString(null));
    } else if ("description".equals(fieldName)) {
      instance.setDescription(jsonParser.getValueAsString(null));
    } else if ("detail".equals(fieldName)) {
      instance.setDetail(ALTARIX_COM_COSMO_MODEL_DETAILITEM__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("id".equals(fieldName)) {
      instance.setId(jsonParser.getValueAsInt());
    } else if ("order_notification".equals(fieldName)) {
      instance.setNotificaitonItem(ALTARIX_COM_COSMO_MODEL_NOTIFICAITONITEM__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("order_date".equals(fieldName)) {
      instance.setOrder_date(jsonParser.getValueAsString(null));
    } else if ("order_time_id".equals(fieldName)) {
      instance.setOrder_time_id(jsonParser.getValueAsInt());
    } else if ("order_type".equals(fieldName)) {
      instance.setOrder_type(jsonParser.getValueAsString(null));
    } else if ("payment_status".equals(fieldName)) {
      instance.setPaymentStatus(jsonParser.getValueAsInt());
    } else if ("rating".equals(fieldName)) {
      // Only rating checks for VALUE_NULL first. "rating": 4 gives 4 and "rating": null gives
      // null, whereas the same null under "status" would give 0.
      instance.setRating(jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? Integer.valueOf(jsonParser.getValueAsInt()) : null);
    } else if ("shipper_avatar".equals(fieldName)) {
      instance.setShipper_avatar(ALTARIX_COM_COSMO_MODEL_SHIPPERAVATARITEM__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("shipper_id".equals(fieldName)) {
      instance.setShipper_id(jsonParser.getValueAsString(null));
    } else if ("status".equals(fieldName)) {
      instance.setStatus(jsonParser.getValueAsInt());
    } else if ("status_type".equals(fieldName)) {
      instance.setStatusType(jsonParser.getValueAsString(null));
    } else if ("trader_id".equals(fieldName)) {
      instance.setTrader_id(jsonParser.getValueAsInt());
    } else if ("trader_name".equals(fieldName)) {
      instance.setTrader_name(jsonParser.getValueAsString(null));
    } else if ("transfer_avatar".equals(fieldName)) {
      instance.setTransfer_avatar(ALTARIX_COM_COSMO_MODEL_TRANSFERAVATAR__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("transfer_name".equals(fieldName)) {
      instance.setTransfer_name(jsonParser.getValueAsString(null));
    } else if ("updated_at".equals(fieldName)) {
      instance.setUpdated_at(jsonParser.getValueAsString(null));
    } else if ("user_id".equals(fieldName)) {
      instance.setUser_id(jsonParser.getValueAsInt());
    } else if ("user_name".equals(fieldName)) {
      instance.setUser_name(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Order object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false, the caller owns the enclosing braces, and these fields are
    // written into an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // Null string and object fields are left out entirely, so when the output is read back they
    // stay at their default null.
    if (object.getAdmin_id() != null) {
      jsonGenerator.writeStringField("admin_id", object.getAdmin_id());
    }
    // int fields are written unconditionally, so an unset category_id appears as "category_id": 0.
    jsonGenerator.writeNumberField("category_id", object.getCategory_id());
    if (object.getCode() != null) {
      jsonGenerator.writeStringField("code", object.getCode());
    }
    if (object.getContact_type() != null) {
      // The key is written here, and the nested mapper is passed true so that it opens and closes
      // its own object as the value of that key.
      jsonGenerator.writeFieldName("contact_type");
      ALTARIX_COM_COSMO_MODEL_CONTACTTYPE__JSONOBJECTMAPPER.serialize(object.getContact_type(), jsonGenerator, true);
    }

    if (object.getCreatedDate() != null) {
      jsonGenerator.writeStringField("created_date", object.getCreatedDate());
    }
    if (object.getCreated_at() != null) {
      jsonGenerator.writeStringField("created_at", object.getCreated_at());
    }
    if (object.getDescription() != null) {
      jsonGenerator.writeStringField("description", object.getDescription());
    }
    if (object.getDetail() != null) {
      jsonGenerator.writeFieldName("detail");
      ALTARIX_COM_COSMO_MODEL_DETAILITEM__JSONOBJECTMAPPER.serialize(object.getDetail(), jsonGenerator, true);
    }

    jsonGenerator.writeNumberField("id", object.getId());
    if (object.getNotificaitonItem() != null) {
      jsonGenerator.writeFieldName("order_notification");
      ALTARIX_COM_COSMO_MODEL_NOTIFICAITONITEM__JSONOBJECTMAPPER.serialize(object.getNotificaitonItem(), jsonGenerator, true);
    }

    if (object.getOrder_date() != null) {
      jsonGenerator.writeStringField("order_date", object.getOrder_date());
    }
    jsonGenerator.writeNumberField("order_time_id", object.getOrder_time_id());
    if (object.getOrder_type() != null) {
      jsonGenerator.writeStringField("order_type", object.getOrder_type());
    }
    jsonGenerator.writeNumberField("payment_status", object.getPaymentStatus());
    // rating is written only when present, so a null rating is left out and parses back as null
    // instead of becoming 0.
    if (object.getRating() != null) {
      jsonGenerator.writeNumberField("rating", object.getRating().intValue());
    }
    if (object.getShipper_avatar() != null) {
      jsonGenerator.writeFieldName("shipper_avatar");
      ALTARIX_COM_COSMO_MODEL_SHIPPERAVATARITEM__JSONOBJECTMAPPER.serialize(object.getShipper_avatar(), jsonGenerator, true);
    }

    if (object.getShipper_id() != null) {
      jsonGenerator.writeStringField("shipper_id", object.getShipper_id());
    }
    jsonGenerator.writeNumberField("status", object.getStatus());
    if (object.getStatusType() != null) {
      jsonGenerator.writeStringField("status_type", object.getStatusType());
    }
    jsonGenerator.writeNumberField("trader_id", object.getTrader_id());
    if (object.getTrader_name() != null) {
      jsonGenerator.writeStringField("trader_name", object.getTrader_name());
    }
    if (object.getTransfer_avatar() != null) {
      jsonGenerator.writeFieldName("transfer_avatar");
      ALTARIX_COM_COSMO_MODEL_TRANSFERAVATAR__JSONOBJECTMAPPER.serialize(object.getTransfer_avatar(), jsonGenerator, true);
    }

    if (object.getTransfer_name() != null) {
      jsonGenerator.writeStringField("transfer_name", object.getTransfer_name());
    }
    if (object.getUpdated_at() != null) {
      jsonGenerator.writeStringField("updated_at", object.getUpdated_at());
    }
    jsonGenerator.writeNumberField("user_id", object.getUser_id());
    if (object.getUser_name() != null) {
      jsonGenerator.writeStringField("user_name", object.getUser_name());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
