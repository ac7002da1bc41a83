/*
 * One line of a price breakdown: a label, a formatted price and a description, all plain strings
 * set only in the constructor.
 */
package via.rider.frontend.entity.multileg;

public class MultilegPriceItem {
    private String label;
    private String price;
    private String description;

    public MultilegPriceItem(String label, String price, String description) {
        this.label = label;
        this.price = price;
        this.description = description;
    }

    public String getLabel() {
        return label;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}
