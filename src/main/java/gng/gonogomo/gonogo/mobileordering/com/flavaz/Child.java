package gng.gonogomo.gonogo.mobileordering.com.flavaz;

/**
 * One item row of the order history list: the item, its modifier lines and its comment.
 */
public class Child {

    private final String name;
    private final String modifiers;
    private final String comment;

    public Child(String name, String modifiers, String comment) {
        this.name = name;
        this.modifiers = modifiers;
        this.comment = comment;
    }

    public String getName() {
        return name;
    }

    public String getModifiers() {
        return modifiers;
    }

    public String getComment() {
        return comment;
    }
}
