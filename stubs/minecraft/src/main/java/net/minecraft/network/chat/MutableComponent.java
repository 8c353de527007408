// Stand-in for Minecraft's MutableComponent: a text, its %s arguments and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s|%%");
    private final String text;
    /** Null for a literal; the arguments of a translation otherwise. */
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String sibling) {
        return append(Component.literal(sibling));
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder();
        if (args == null) {
            out.append(text);
        } else {
            Matcher m = ARG.matcher(Language.getOrDefault(text));
            int next = 0;
            while (m.find()) {
                String replacement = "%";
                if (!m.group().equals("%%")) {
                    int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                    // An index past the last argument gives an empty text here; the game instead
                    // rejects the format and shows the translated template unformatted.
                    Object arg = index < args.length ? args[index] : "";
                    replacement = arg instanceof Component c ? c.getString() : String.valueOf(arg);
                }
                m.appendReplacement(out, Matcher.quoteReplacement(replacement));
            }
            m.appendTail(out);
        }
        siblings.forEach(s -> out.append(s.getString()));
        return out.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
