/*
 * Checks TextFormatPrinter against two hand-written message classes shaped like generated ones.
 * Fields are expected in name order, with camelCase names printed in snake_case. Nested messages,
 * list elements and map entries are expected as indented blocks. Each Order getter is set up to
 * exercise one printing rule: default values, has methods, bytes views, fields without setters and
 * unknown fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TextFormatPrinterTest {
    /** A small message type of the caller's own, as generated message classes look. */
    public static final class Item extends ProtoMessage {
        /**
         * The default instance that dynamicMethod(6) returns; Order.main still holding it is
         * expected to be left out of the output.
         */
        static final Item DEFAULT = new Item("", 0);
        private String name;
        private double unitPrice;

        Item(String name, double unitPrice) {
            this.name = name;
            this.unitPrice = unitPrice;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getUnitPrice() {
            return unitPrice;
        }

        public void setUnitPrice(double unitPrice) {
            this.unitPrice = unitPrice;
        }

        @Override
        public Object dynamicMethod(int kind) {
            return kind == 6 ? DEFAULT : null;
        }
    }

    public static final class Order extends ProtoMessage {
        /**
         * The è and the quotes test escaping: è prints as its UTF-8 bytes in octal, \303\250, and
         * each quote as \".
         */
        private String customer = "Caff\u00e8 \"Roma\"";
        private int table;
        private boolean paid = true;
        private Item main = Item.DEFAULT;
        private ByteSequence receipt = new ByteSequence(new byte[]{1, 'a'});
        private String note = "";

        public String getCustomer() {
            return customer;
        }

        public void setCustomer(String customer) {
            this.customer = customer;
        }

        /**
         * A bytes view of customer with a setter; the expected text has no customer_bytes line.
         */
        public ByteSequence getCustomerBytes() {
            return new ByteSequence(customer.getBytes(TextEncoding.CHARSET));
        }

        public void setCustomerBytes(ByteSequence bytes) {
        }

        public int getTable() {
            return table;
        }

        public void setTable(int table) {
            this.table = table;
        }

        public boolean getPaid() {
            return paid;
        }

        public void setPaid(boolean paid) {
            this.paid = paid;
        }

        public Item getMain() {
            return main;
        }

        public void setMain(Item main) {
            this.main = main;
        }

        public ByteSequence getReceipt() {
            return receipt;
        }

        public void setReceipt(ByteSequence receipt) {
            this.receipt = receipt;
        }

        /**
         * Always true, so note prints as "" although empty is its default; table, with no has
         * method and value 0, is expected to be omitted.
         */
        public boolean hasNote() {
            return true;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        /**
         * Each element prints as a lines block; the all-default second item gives an empty block.
         */
        public List getLinesList() {
            return List.of(new Item("Pizza", 8.5), new Item("", 0));
        }

        /**
         * Each map entry prints as its own stock block with key and value lines.
         */
        public Map getStockMap() {
            return Map.of("cola", 3);
        }

        /**
         * Has no setter, and the expected text has no line for it.
         */
        public String getIgnored() {
            return "no setter";
        }

        @Override
        public Object dynamicMethod(int kind) {
            return null;
        }
    }

    @Test
    public void messagePrintsAsIndentedText() {
        Order order = new Order();
        // Tag 18 is field 18 >> 3 = 2 with wire type 18 & 7 = 2, so it prints last as "2: 7".
        order.unknownFields = new UnknownFields(new int[]{18}, new Object[]{7L});
        StringBuilder text = new StringBuilder();
        // Indent 0; every field starts with a newline, so the text begins with one.
        TextFormatPrinter.appendMessage(order, text, 0);
        assertEquals("\ncustomer: \"Caff\\303\\250 \\\"Roma\\\"\""
                + "\nlines {\n  name: \"Pizza\"\n  unit_price: 8.5\n}"
                + "\nlines {\n}"
                + "\nnote: \"\""
                + "\npaid: true"
                + "\nreceipt: \"\\001a\""
                + "\nstock {\n  key: \"cola\"\n  value: 3\n}"
                + "\n2: 7", text.toString());

        order.setMain(new Item("Menu", 0));
        text.setLength(0);
        // Indent 4 puts main four spaces in and its fields two deeper; the zero unit_price is
        // omitted as a default.
        TextFormatPrinter.appendField(text, 4, "main", order.getMain());
        assertEquals("\n    main {\n      name: \"Menu\"\n    }", text.toString());
    }
}
