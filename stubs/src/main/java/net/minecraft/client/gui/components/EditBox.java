// Stand-in for Minecraft's client (the host program): a text field that tells its responder of each change.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    /**
     * Font and width are ignored here, while the game's field uses them to lay out and clip its
     * text.
     */
    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, height, message);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        if (responder != null) {
            responder.accept(this.value);
        }
    }

    public String getValue() {
        return value;
    }

    @Override
    protected String displayText() {
        return "<" + value + ">";
    }
}
