package ru.welsavia.admodule.parse;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * The answer of the lpdid request: an XML element whose text is the lpdid, e.g.
 * {@code <lpdid>123abc</lpdid>}.
 */
@Root(name = "lpdid", strict = false)
public class Lpdid {

    @Text(required = false)
    String value;

    public String getValue() {
        return value;
    }
}
