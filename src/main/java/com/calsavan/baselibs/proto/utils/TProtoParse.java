/*
 * Converts between protocol byte arrays and Java objects by reflection. Each object's fields are
 * walked in the order given by TDeclaredFields.getDeclaredFieldsOrder, and fields whose TProAnno
 * has isField false are skipped. msgBody2byte sizes its output with getLeftLen and then writes
 * each field in turn. byte2MsgBody reads the fields back in the same order, handing
 * variable-length fields to getArrBodyByName and item arrays to setTProtoItemsData. A
 * variable-length field takes its size from a sibling field with the "Len" suffix, or else from
 * the message bytes left after protoFixLen and the fields that follow it.
 */
package com.calsavan.baselibs.proto.utils;

import android.annotation.SuppressLint;

import com.calsavan.baselibs.proto.absclass.TAProtoUtils;
import com.calsavan.baselibs.proto.absclass.TAProtocolItem;
import com.calsavan.baselibs.proto.anno.TProAnno;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 协议 和 java 类Obj 相互转换
 */
@SuppressLint("DefaultLocale")
public class TProtoParse {

    /**
     * Suffix of the companion field that holds a variable-length field's size, e.g. field "data"
     * reads its length from "dataLen".
     */
    private final String LEN_SUF = "Len";
    //协议固定长度
    private int protoFixLen = 1;
    //当前解析的字符集
    private String charCode = "UTF-8";
    /**
     * All short and int packing and unpacking goes through this helper, so its byte layout decides
     * the wire format in both directions.
     */
    private TByteUtil byteUtil = new TByteUtil();

    /**
     * Replacing the helper also takes its charset, so String fields are encoded and decoded with
     * the charset the helper reports; nothing else here changes charCode.
     */
    public void setByteUtil(TByteUtil byteUtil) {
        this.byteUtil = byteUtil;
        this.charCode = byteUtil.getCharCode();
    }

    //协议固定长度
    public void setProtoFixLen(int protoFixLen) {
        // This many bytes at the end of msg are excluded whenever a variable-length field has no
        // Len companion or a nested item checks for remaining bytes, so a wrong value shifts where
        // such fields end.
        this.protoFixLen = protoFixLen;
    }

    public int getProtoFixLen() {
        return protoFixLen;
    }

    //获取字段名为Len的数据
    private Object getLenData(Object obj, Field field) throws IllegalArgumentException, IllegalAccessException {
        // Searches only the fields declared by obj's own class, not superclasses, and returns the
        // companion value boxed, or null when none exists, which callers treat as "size unknown".
        Object res = null;
        Class<?> cls = obj.getClass();
        Field fields[] = cls.getDeclaredFields();
        String fieldName = field.getName();
        if (null != fields) {
            for (Field tmpField : fields) {
                //提取字段名称为 fieldName+"Len"的数据
                if (tmpField.getName().equals(fieldName + LEN_SUF)) {
                    tmpField.setAccessible(true);
                    res = tmpField.get(obj);
                    break;
                }
            }
        }
        return res;
    }

    /**
     * 获取obj中指定字段的数据，并按字节返回数据
     *
     * @param obj    对象
     * @param field  字段
     * @param msg    字节数据
     * @param offset 数据起始位置
     * @return 字段的数据返回
     * @throws NoSuchMethodException
     * @throws SecurityException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     */
    private byte[] getArrBodyByName(Object obj, Field field, byte msg[], int offset) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, ClassNotFoundException, UnsupportedEncodingException {
        // Returns the bytes for one array or String field starting at offset without advancing
        // anything; the caller adds res.length to its own offset.
        byte res[] = null;
        byte tmpValue[] = null;
        field.setAccessible(true);
        String fieldName = field.getName();
        // A value already in the field fixes the size: a preset short[] of 3 elements reads 6
        // bytes, an int[] of 3 reads 12, and a preset byte[] reads its own length, with the bytes
        // copied into that same array.
        Object preset = field.get(obj);
        //已有值的 short[]/int[] 按其长度定长读取
        if (preset instanceof short[]) {
            tmpValue = new byte[((short[]) preset).length * 2];
        } else if (preset instanceof int[]) {
            tmpValue = new byte[((int[]) preset).length * 4];
        } else {
            tmpValue = (byte[]) preset;
        }
        if (null != tmpValue) {
            res = tmpValue;
            System.arraycopy(msg, offset, res, 0, res.length);
        } else {
            // With no preset value the companion Len field gives the size in bytes, even for
            // short[] and int[] fields, which the caller later splits into len / 2 or len / 4
            // elements.
            Object resObj = getLenData(obj, field);
            int len = 0;
            if (null == resObj) {
                // Without a companion the field takes everything up to the bytes later fields
                // need; e.g. msg length 20, offset 6, protoFixLen 1 and 4 bytes of later fields
                // give len 9.
                len = msg.length - offset - protoFixLen - getLeftLen(obj, fieldName);
            } else {
                len = Integer.parseInt(resObj.toString());
            }
            // A zero or negative length yields null, and the caller then leaves the field
            // unchanged and does not advance its offset.
            if (len > 0) {
                res = new byte[len];
                System.arraycopy(msg, offset, res, 0, len);
                tmpValue = res;
            }
        }
        return res;
    }

    /**
     * 获取数组
     *
     * @param obj    对象
     * @param field  字段
     * @param msg    字节数据
     * @param offset 数据起始位置
     * @return 返回解析的字节数
     * @throws NoSuchMethodException
     * @throws SecurityException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     */
    private int setTProtoItemsData(Object obj, Field field, byte msg[], int offset) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, ClassNotFoundException, InstantiationException, UnsupportedEncodingException {
        // With a companion Len field, count is a number of items; without one it is a number of
        // bytes, and the two loops below stop on these different conditions.
        int res = 0;
        Class<?> fieldType = field.getType();
        String fieldName = field.getName();
        int count = 0;
        boolean isGetLen = false;
        Object lenObj = getLenData(obj, field);
        if (null == lenObj) {
            count = msg.length - offset - protoFixLen - getLeftLen(obj, fieldName);
        } else {
            count = Integer.parseInt(lenObj.toString());
            isGetLen = true;
        }
        String arrTypeStr = fieldType.toString();
        // The element class comes from the array type's name, e.g. "class [Lcom.x.Item;" becomes
        // "com.x.Item" by skipping "[L" after the bracket and dropping the trailing ";".
        Class<?> cls = Class.forName(arrTypeStr.substring(arrTypeStr.indexOf('[') + 2, arrTypeStr.length() - 1));
        Object set[] = null;
        ArrayList<TAProtocolItem> arrItems = new ArrayList<TAProtocolItem>();
        // Counted items parse themselves through byte2proto, and each item's getProtoItemLen
        // advances res so the next item starts right after it.
        if (true == isGetLen) {
            for (int i = 0; i < count; i++) {
                TAProtocolItem item = (TAProtocolItem) cls.newInstance();
                item.byte2proto(msg, offset + res);
                res += item.getProtoItemLen();
                arrItems.add(item);
            }
        } else {
            // Byte-bounded items are filled by the reflective byte2MsgBody instead, and parsing
            // continues while consumed bytes stay below count, so the last item can end past count
            // when item sizes do not divide it exactly.
            while (res < count) {
                TAProtocolItem item = (TAProtocolItem) cls.newInstance();
                byte2MsgBody(item, msg, offset + res);
                res += item.getProtoItemLen();
                arrItems.add(item);
            }
        }
        // When no item was read, set stays null and the setter below receives null rather than an
        // empty array.
        if (arrItems.size() > 0) {
            set = (Object[]) Array.newInstance(cls, arrItems.size());
            for (int i = 0; i < set.length; i++) {
                set[i] = arrItems.get(i);
            }
        }
        // The field is assigned through a setter rather than field.set: for a field "items" the
        // class must declare setItems taking the exact array type, or getDeclaredMethod throws
        // NoSuchMethodException, which the caller's catch logs.
        String setMethodName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
        fieldType = field.getType();
        Method setMethod = obj.getClass().getDeclaredMethod(setMethodName, fieldType);
        setMethod.setAccessible(true);
        setMethod.invoke(obj, new Object[]{set});
        // Bytes consumed, which the caller adds to its running offset.
        return res;
    }

    /**
     * 获取剩余字节数
     *
     * @param obj          对象
     * @param objFieldName 字段，为 null 时返回全部字段的字节数
     * @return 返回该字段之后的字节数
     */
    public int getLeftLen(Object obj, String objFieldName) throws IllegalArgumentException, IllegalAccessException, UnsupportedEncodingException {
        // Sums the encoded size of every serialized field, using the current values of arrays,
        // Strings and items, so a null reference field counts as 0 bytes.
        int leftLen = 0;
        //指定字段之前的字节数
        int fieldOffset = 0;
        Field[] fields = TDeclaredFields.getDeclaredFieldsOrder(obj.getClass());
        Object data = null;
        String fieldName = "";
        for (Field field : fields) {
            field.setAccessible(true);
            fieldName = field.getName();
            TProAnno anno = field.getAnnotation(TProAnno.class);
            if (anno == null || anno.isField() == true) {
                // The named field's own size is never added; the total reached here is kept as the
                // bytes before it. For fields short a, byte[] b, int c and name "b", fieldOffset
                // becomes 2, leftLen ends at 6 and 4 is returned. With null or an unknown name,
                // fieldOffset stays 0 and the whole body size comes back.
                if (fieldName.equals(objFieldName)) {
                    fieldOffset = leftLen;
                } else if (field.getType().equals(short.class)) {
                    leftLen += 2;
                } else if (field.getType().equals(byte.class)) {
                    leftLen += 1;
                } else if (field.getType().equals(int.class)) {
                    leftLen += 4;
                } else if (field.getType().equals(byte[].class)) {
                    // During decoding this reads the field's current value, so a later array or
                    // String not yet decoded counts only if the object already holds a value for
                    // it.
                    data = field.get(obj);
                    if (data != null) {
                        leftLen += ((byte[]) data).length;
                    }
                } else if (field.getType().equals(short[].class)) {
                    data = field.get(obj);
                    if (data != null) {
                        leftLen += ((short[]) data).length * 2;
                    }
                } else if (field.getType().equals(int[].class)) {
                    data = field.get(obj);
                    if (data != null) {
                        leftLen += ((int[]) data).length * 4;
                    }
                } else if (field.getType().equals(String.class)) {
                    data = field.get(obj);
                    if (data != null) {
                        leftLen += ((String) data).getBytes(charCode).length;
                    }
                } else if (TAProtocolItem.class.isAssignableFrom(field.getType())) {
                    data = field.get(obj);
                    if (data != null) {
                        leftLen += ((TAProtocolItem) data).getProtoItemLen();
                    }
                } else if (TAProtocolItem[].class.isAssignableFrom(field.getType())) {
                    data = field.get(obj);
                    if (data != null) {
                        for (TAProtocolItem item : (TAProtocolItem[]) data) {
                            leftLen += item.getProtoItemLen();
                        }
                    }
                }
            }
        }
        // Fields of other types, such as long or boolean, add nothing here, and msgBody2byte and
        // byte2MsgBody neither write nor read them.
        return leftLen - fieldOffset;
    }

    /**
     * 消息体对象转换为数组
     *
     * @param obj 对象
     * @return 返回字节数组
     */
    public byte[] msgBody2byte(Object obj) {
        // A null object or a class with no fields yields an empty array.
        byte res[] = null;
        if (null == obj) {
            res = new byte[0];
        } else {
            //声明类的属性变量
            Class<?> classType = obj.getClass();
            //获取类中的变量
            Field[] fields = TDeclaredFields.getDeclaredFieldsOrder(classType);
            if (null == fields) {
                res = new byte[0];
            } else {
                int len = 0;
                Object value = 0;
                byte[] bValue = null;
                Class<?> fieldType = null;
                Field field = null;
                try {
                    // The buffer is sized once from getLeftLen(obj, null), so every write below
                    // must follow the same size rules; if that call throws, res stays null and
                    // null is returned.
                    len = getLeftLen(obj, null);
                    res = new byte[len];
                    int offest = 0;
                    // offest advances by exactly the size getLeftLen counted for each field, so it
                    // ends at res.length when no exception occurs.
                    for (int fIndex = 0; fIndex < fields.length; fIndex++) {
                        field = fields[fIndex];
                        TProAnno anno = field.getAnnotation(TProAnno.class);
                        if (anno == null || anno.isField() == true) {
                            //不可访问的变量添加此句话
                            field.setAccessible(true);
                            fieldType = field.getType();
                            value = field.get(obj);
                            // Only reference fields can be null here; skipping them writes
                            // nothing, which matches their zero size in getLeftLen.
                            if (null == value) {
                                continue;
                            }
                            if (fieldType.equals(short.class)) {
                                byteUtil.putShort(res, (short) value, offest);
                                offest += 2;
                            } else if (fieldType.equals(byte.class)) {
                                res[offest] = (byte) value;
                                offest += 1;
                            } else if (field.getType().equals(int.class)) {
                                byteUtil.putInt(res, (int) value, offest);
                                offest += 4;
                            } else if (field.getType().equals(byte[].class)) {
                                bValue = (byte[]) field.get(obj);
                                if (null != bValue) {
                                    System.arraycopy(bValue, 0, res, offest, bValue.length);
                                    offest += bValue.length;
                                }
                            } else if (field.getType().equals(short[].class)) {
                                short[] sValue = (short[]) field.get(obj);
                                if (null != sValue) {
                                    for (short s : sValue) {
                                        byteUtil.putShort(res, s, offest);
                                        offest += 2;
                                    }
                                }
                            } else if (field.getType().equals(int[].class)) {
                                int[] iValue = (int[]) field.get(obj);
                                if (null != iValue) {
                                    for (int s : iValue) {
                                        byteUtil.putInt(res, s, offest);
                                        offest += 4;
                                    }
                                }
                            } else if (field.getType().equals(String.class)) {
                                // The String is encoded with charCode, the same charset getLeftLen
                                // used to size it, so the byte count matches the space reserved.
                                bValue = ((String) field.get(obj)).getBytes(charCode);

                                if (null != bValue) {
                                    System.arraycopy(bValue, 0, res, offest, bValue.length);
                                    offest += bValue.length;
                                }
                            } else if (TAProtocolItem.class.isAssignableFrom(field.getType())) {
                                TAProtocolItem item = (TAProtocolItem) field.get(obj);
                                if (null != item) {
                                    // Nested items serialize themselves; the copy fits only when
                                    // proto2byte returns as many bytes as getProtoItemLen reported
                                    // during sizing.
                                    bValue = item.proto2byte();
                                    System.arraycopy(bValue, 0, res, offest, bValue.length);
                                    offest += bValue.length;
                                }
                            } else if (TAProtocolItem[].class.isAssignableFrom(field.getType())) {
                                TAProtocolItem[] items = (TAProtocolItem[]) field.get(obj);
                                if (null != items) {
                                    for (TAProtocolItem item : items) {
                                        bValue = item.proto2byte();
                                        System.arraycopy(bValue, 0, res, offest, bValue.length);
                                        offest += bValue.length;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // On any failure the error, the object and the failing field are logged, and
                    // the partly written buffer is returned as it is, with bytes after the failing
                    // field left zero.
                    TAProtoUtils.javaErr(e);
                    TAProtoUtils.javaErr("obj : " + obj);
                    if (null != field) {
                        TAProtoUtils.javaErr("field : " + field.getName());
                    }
                }
            }
        }
        return res;
    }

    /**
     * Creates cls through its no-argument constructor and fills it from msg at index: item classes
     * parse themselves through byte2proto, other classes go through the reflective byte2MsgBody
     * below. Returns null for a null class or when instantiation fails, but still returns the
     * instance if parsing fails after creation.
     */
    public Object byte2MsgBody(Class<?> cls, byte msg[], int index) {
        Object res = null;
        if (null != cls) {
            if (true == TAProtocolItem.class.isAssignableFrom(cls)) {
                try {
                    res = cls.newInstance();
                    TAProtocolItem item = (TAProtocolItem) res;
                    item.byte2proto(msg, index);
                } catch (Exception e) {
                    TAProtoUtils.javaErr(e);
                    TAProtoUtils.javaErr("cls : " + cls);
                    TAProtoUtils.javaErr("msg : " + TByteUtil.hex2String(msg, index));
                }
            } else {
                try {
                    res = cls.newInstance();
                } catch (Exception e) {
                    TAProtoUtils.javaErr(e);
                }
                byte2MsgBody(res, msg, index);
            }
        }
        return res;
    }

    @SuppressLint("DefaultLocale")
    public void byte2MsgBody(Object obj, byte[] msg, int index) {
        // Reads fields in order into obj, with offset counting bytes consumed from index, and
        // fields the message does not reach keep their existing values.
        if (null != obj) {
            //声明类的属性变量
            Class<?> classType = obj.getClass();
            //获取类中的变量
            Field[] fields = TDeclaredFields.getDeclaredFieldsOrder(classType);
            if (null != fields) {
                Class<?> fieldType = null;
                byte[] bValue = null;
                int offset = 0;
                Field field = null;
                try {
                    for (int fIndex = 0; fIndex < fields.length; fIndex++) {
                        field = fields[fIndex];
                        field.setAccessible(true);
                        // Decoding stops before any field once no body bytes remain; e.g. msg
                        // length 10, index 0, protoFixLen 1 and offset 9 give 0, so the rest are
                        // left untouched. The check also runs for fields excluded by TProAnno.
                        if (msg.length - index - offset - protoFixLen <= 0) {
                            return;
                        }
                        TProAnno anno = field.getAnnotation(TProAnno.class);
                        if (anno == null || anno.isField() == true) {
                            //获取名称
                            String fieldName = field.getName();
                            fieldType = field.getType();
                            if (fieldType.equals(short.class)) {
                                field.set(obj, byteUtil.getShort(msg, index + offset));
                                offset += 2;
                            } else if (fieldType.equals(byte.class)) {
                                field.set(obj, msg[index + offset]);
                                offset += 1;
                            } else if (fieldType.equals(int.class)) {
                                field.set(obj, byteUtil.getInt(msg, index + offset));
                                offset += 4;
                            } else if (fieldType.equals(byte[].class)) {
                                // byte[] fields get the bytes directly; when the field already
                                // held an array, that array was filled in place.
                                bValue = getArrBodyByName(obj, field, msg, index + offset);
                                if (null != bValue) {
                                    field.set(obj, bValue);
                                    offset += bValue.length;
                                }
                            } else if (fieldType.equals(short[].class)) {
                                bValue = getArrBodyByName(obj, field, msg, index + offset);
                                if (null != bValue) {
                                    // The byte count becomes elements, e.g. 6 bytes give 3 shorts;
                                    // an odd count leaves the last byte out of the array while
                                    // offset still advances by the full count.
                                    short[] sRes = new short[bValue.length / 2];
                                    for (int i = 0; i < sRes.length; i++) {
                                        sRes[i] = byteUtil.getShort(bValue, i * 2);
                                    }
                                    field.set(obj, sRes);
                                    offset += bValue.length;
                                }
                            } else if (fieldType.equals(int[].class)) {
                                bValue = getArrBodyByName(obj, field, msg, index + offset);
                                if (null != bValue) {
                                    int[] sRes = new int[bValue.length / 4];
                                    for (int i = 0; i < sRes.length; i++) {
                                        sRes[i] = byteUtil.getInt(bValue, i * 4);
                                    }
                                    field.set(obj, sRes);
                                    offset += bValue.length;
                                }
                            } else if (fieldType.equals(String.class)) {
                                bValue = getArrBodyByName(obj, field, msg, index + offset);
                                if (null != bValue) {
                                    // Decoded with charCode, the same charset used when encoding.
                                    field.set(obj, new String(bValue, charCode));
                                    offset += bValue.length;
                                }
                            } else if (TAProtocolItem.class.isAssignableFrom(fieldType)) {
                                // A nested item is parsed only if bytes remain beyond protoFixLen
                                // and the fields after it; an instance already in the field is
                                // reused and refilled, otherwise a new one is made with
                                // fieldType's no-argument constructor.
                                if ((msg.length - offset - index - protoFixLen - getLeftLen(obj, fieldName)) > 0) {
                                    TAProtocolItem objItem = (TAProtocolItem) field.get(obj);
                                    if (null == objItem) {
                                        objItem = (TAProtocolItem) fieldType.newInstance();
                                    }
                                    objItem.byte2proto(msg, index + offset);
                                    field.set(obj, objItem);
                                    offset += objItem.getProtoItemLen();
                                }
                            } else if (TAProtocolItem[].class.isAssignableFrom(fieldType)) {
                                // Item arrays are stored by setTProtoItemsData through the field's
                                // setter, and its return value is the number of bytes consumed.
                                int len = setTProtoItemsData(obj, field, msg, index + offset);
                                offset += len;
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure ends decoding at the current field; fields decoded earlier keep
                    // their new values, and the log shows the message bytes from the failing
                    // position.
                    TAProtoUtils.javaErr(e);
                    TAProtoUtils.javaErr("obj : " + obj);
                    TAProtoUtils.javaErr("field : " + field.getName());
                    TAProtoUtils.javaErr("msg : " + TByteUtil.hex2String(msg, index + offset));
                }
            }
        }
    }

}
