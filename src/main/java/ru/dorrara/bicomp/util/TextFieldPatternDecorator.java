package ru.dorrara.bicomp.util;

import java.util.function.Predicate;
import java.util.regex.Pattern;

/** Listens to the text of a field and shows it red while it is not empty and doesn't match the pattern. */
public class TextFieldPatternDecorator extends TextFieldPredicateDecorator<String> {

    public TextFieldPatternDecorator(String regex) {
        this(Pattern.compile(regex));
    }

    private TextFieldPatternDecorator(Pattern pattern) {
        // Empty text always passes, so a blank field is never red. The pattern must match the
        // whole text, not just a part of it.
        super((Predicate<String>) s -> s.isEmpty() || pattern.matcher(s).matches());
    }
}
