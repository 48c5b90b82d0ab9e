package model;

/**
 * A background colour choice; 0 stands for the default background. Two options are equal when
 * their colours are, so a stored colour finds its entry in the list whatever its description.
 */
public class ColorOption implements ColorChoice {
    public final int color;
    public final String description;

    public ColorOption(int color, String description) {
        this.color = color;
        this.description = description;
    }

    public int getColor() {
        return color;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ColorOption && ((ColorOption) obj).color == color;
    }

    @Override
    public int hashCode() {
        return color;
    }
}
