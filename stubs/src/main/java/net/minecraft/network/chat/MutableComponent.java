// Stand-in for Minecraft's MutableComponent (host stub, not the real class).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    @Nullable private final String text;
    @Nullable private final String key;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(@Nullable String text, @Nullable String key) {
        this.text = text;
        this.key = key;
    }

    public MutableComponent m_130938_(UnaryOperator<Style> styler) {
        style = styler.apply(style);
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        // The key is looked up in the loaded English lines on each call, and a missing key gives
        // the key itself; no format arguments are filled in, because this stub has no translatable
        // form that takes arguments.
        StringBuilder out = new StringBuilder(text != null ? text : Language.get(key));
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    /**
     * Minecraft prints the contents, style and siblings here, but this stub returns the plain
     * text, and it does not override equals, so components compare by identity.
     */
    @Override
    public String toString() {
        return getString();
    }
}
