/*
 * Renders a message object as indented text in a protobuf text-format style, finding its fields by
 * reflection on method names. appendMessage gathers setters, has methods and getters, decides
 * which fields to print and passes each value to appendField. appendField expands lists and maps,
 * converts names to snake_case, escapes strings and bytes, and calls appendMessage again for
 * nested messages with two more spaces of indent. appendIndent supplies the leading spaces from a
 * shared 80-space buffer filled once when the class loads.
 */
package unnamed;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class TextFormatPrinter {
    /**
     * Shared read-only source of spaces; no indent writes more than 80 from it in one append.
     */
    public static final char[] SPACES;

    static {
        char[] spaces = new char[80];
        SPACES = spaces;
        Arrays.fill(spaces, ' ');
    }

    /**
     * Writes the indent in chunks of at most 80 spaces, so 170 becomes 80, 80 and 10; zero or
     * negative writes nothing.
     */
    public static void appendIndent(int indent, StringBuilder sb) {
        while (indent > 0) {
            int count = Math.min(80, indent);
            sb.append(SPACES, 0, count);
            indent -= count;
        }
    }

    public static void appendField(StringBuilder sb, int indent, String name, Object value) {
        // A list prints as the same field repeated once per element, each with the same name and
        // indent.
        if (value instanceof List) {
            Iterator items = ((List) value).iterator();
            while (items.hasNext()) {
                appendField(sb, indent, name, items.next());
            }
            return;
        }
        // Each map entry is printed as its own field under the map's name, handled by the
        // Map.Entry case below.
        if (value instanceof Map) {
            Iterator entries = ((Map) value).entrySet().iterator();
            while (entries.hasNext()) {
                appendField(sb, indent, name, (Map.Entry) entries.next());
            }
            return;
        }
        // Every field starts on a new line, so output begins with a newline and has no trailing
        // newline.
        sb.append('\n');
        appendIndent(indent, sb);
        // An empty name is kept as is, which avoids charAt(0) on an empty string.
        if (!name.isEmpty()) {
            // camelCase -> snake_case
            StringBuilder snakeCase = new StringBuilder();
            snakeCase.append(Character.toLowerCase(name.charAt(0)));
            for (int index = 1; index < name.length(); index++) {
                char charAt = name.charAt(index);
                // Each uppercase letter gets an underscore before it, so "itemCount" becomes
                // "item_count" and "URL" becomes "u_r_l".
                if (Character.isUpperCase(charAt)) {
                    snakeCase.append("_");
                }
                snakeCase.append(Character.toLowerCase(charAt));
            }
            name = snakeCase.toString();
        }
        sb.append(name);
        if (value instanceof String) {
            sb.append(": \"");
            String text = (String) value;
            // Strings are turned into bytes with the shared charset and escaped the same way as
            // byte fields, then quoted.
            sb.append(TextEscaper.escapeBytes(new ByteSequence(text.getBytes(TextEncoding.CHARSET))));
            sb.append('\"');
            return;
        }
        if (value instanceof ByteSequence) {
            sb.append(": \"");
            sb.append(TextEscaper.escapeBytes((ByteSequence) value));
            sb.append('\"');
            return;
        }
        // Nested messages are printed in braces, with their fields two spaces deeper and the
        // closing brace back at this field's indent.
        if (value instanceof ProtoMessage) {
            sb.append(" {");
            appendMessage((ProtoMessage) value, sb, indent + 2);
            sb.append("\n");
            appendIndent(indent, sb);
            sb.append("}");
            return;
        }
        // A map entry prints as a braced block with "key" and "value" fields, each of which may
        // itself be a list, message or entry.
        if (value instanceof Map.Entry) {
            sb.append(" {");
            Map.Entry entry = (Map.Entry) value;
            int childIndent = indent + 2;
            appendField(sb, childIndent, "key", entry.getKey());
            appendField(sb, childIndent, "value", entry.getValue());
            sb.append("\n");
            appendIndent(indent, sb);
            sb.append("}");
            return;
        }
        // Any other value, such as a number, boolean or enum, is printed with its toString after a
        // colon.
        sb.append(": ");
        sb.append(value);
    }

    public static void appendMessage(ProtoMessage message, StringBuilder sb, int indent) {
        // Setter names go in a set, has methods in a map, and getters in a TreeMap so fields print
        // in alphabetical getter order.
        HashSet hashSet = new HashSet();
        HashMap hashMap = new HashMap();
        TreeMap treeMap = new TreeMap();
        for (Method declared : message.getClass().getDeclaredMethods()) {
            // Static methods and names shorter than three characters are ignored, since every kept
            // name starts with a three-letter prefix.
            if (!Modifier.isStatic(declared.getModifiers()) && declared.getName().length() >= 3) {
                if (declared.getName().startsWith("set")) {
                    hashSet.add(declared.getName());
                } else if (Modifier.isPublic(declared.getModifiers()) && declared.getParameterTypes().length == 0) {
                    if (declared.getName().startsWith("has")) {
                        hashMap.put(declared.getName(), declared);
                    } else if (declared.getName().startsWith("get")) {
                        treeMap.put(declared.getName(), declared);
                    }
                }
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) treeMap.entrySet()) {
            // Drops the "get" prefix, so getItemCount gives the field name "ItemCount".
            String fieldName = ((String) entry.getKey()).substring(3);
            Method getter;
            // A getter like getItemsList returning a List prints as repeated field "items"; names
            // ending in OrBuilderList, or exactly "List", are not treated as list fields.
            if (fieldName.endsWith("List") && !fieldName.endsWith("OrBuilderList") && !fieldName.equals("List")
                    && (getter = (Method) entry.getValue()) != null && getter.getReturnType().equals(List.class)) {
                // List and map fields need no matching setter to be printed.
                appendField(sb, indent, fieldName.substring(0, fieldName.length() - 4), ProtoMessage.invoke(getter, message));
            } else if (fieldName.endsWith("Map") && !fieldName.equals("Map")
                    && (getter = (Method) entry.getValue()) != null && getter.getReturnType().equals(Map.class)
                    && !getter.isAnnotationPresent(Deprecated.class) && Modifier.isPublic(getter.getModifiers())) {
                // A public, non-deprecated getter like getTagsMap returning a Map prints as field
                // "tags".
                appendField(sb, indent, fieldName.substring(0, fieldName.length() - 3), ProtoMessage.invoke(getter, message));
            } else {
                // Any other getter needs a matching setter, and a getXBytes getter is skipped when
                // getX also exists, so getNameBytes is dropped next to getName.
                if (!hashSet.contains("set".concat(fieldName)) || (fieldName.endsWith("Bytes") && treeMap.containsKey("get".concat(fieldName.substring(0, fieldName.length() - 5))))) {
                    continue;
                }
                getter = (Method) entry.getValue();
                // When a has method exists it alone decides presence.
                Method hasMethod = (Method) hashMap.get("has".concat(fieldName));
                if (getter != null) {
                    // Only zero raw bits count as the default for floats and doubles, so -0.0 is
                    // printed; a message equal to what dynamicMethod(6) returns, or an enum with
                    // ordinal 0, is treated as the default.
                    Object value = ProtoMessage.invoke(getter, message);
                    // senza metodo has* il campo viene stampato solo se diverso dal valore di default
                    boolean present = hasMethod == null ? (Boolean.FALSE.equals(value) || ((value instanceof Integer) && ((Integer) value).intValue() == 0) || (((value instanceof Float) && Float.floatToRawIntBits(((Float) value).floatValue()) == 0) || (((value instanceof Double) && Double.doubleToRawLongBits(((Double) value).doubleValue()) == 0) || ((value instanceof String) && value.equals("") ? true : (value instanceof ByteSequence) && value.equals(ByteSequence.EMPTY) ? true : value instanceof ProtoMessageLike ? value == ((ProtoMessage) value).dynamicMethod(6) : ((value instanceof Enum) && ((Enum) value).ordinal() == 0))))) ^ true : ((Boolean) ProtoMessage.invoke(hasMethod, message)).booleanValue();
                    // A field that is absent or holds its default value produces no output at all.
                    if (present) {
                        appendField(sb, indent, fieldName, value);
                    }
                }
            }
        }
        // Unknown fields are printed after all known ones, in their stored order.
        UnknownFields unknownFields = message.unknownFields;
        if (unknownFields != null) {
            for (int index = 0; index < unknownFields.count; index++) {
                // The tag is shifted right by three bits to get the printed name, so tag 26 prints
                // as field "3"; the name then goes through snake_case conversion unchanged.
                appendField(sb, indent, String.valueOf(unknownFields.tags[index] >>> 3), unknownFields.values[index]);
            }
        }
    }
}
