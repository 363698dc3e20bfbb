// Stand-in for DeepLinkDispatch (com.airbnb.deeplinkdispatch.DeepLinkEntry): one registered link
// template ("scheme://host/path", any part may hold {name} placeholders) and its target: an
// activity class, or a static method of a class. Scheme and host match case-insensitively, the
// path exactly; the query and fragment of a URI are not part of the match.
package com.airbnb.deeplinkdispatch;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeepLinkEntry {
    public enum Type { CLASS, METHOD }

    private static final Pattern URI_PARTS =
            Pattern.compile("^([a-zA-Z][a-zA-Z0-9+.-]*)://([^/?#]*)([^?#]*)(?:\\?([^#]*))?");
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([a-zA-Z0-9_]+)\\}");

    private final Type type;
    private final Class<?> activityClass;
    private final String method;
    private final Pattern pattern;
    private final List<String> names = new ArrayList<>();

    public DeepLinkEntry(String uriTemplate, Type type, Class<?> activityClass, String method) {
        this.type = type;
        this.activityClass = activityClass;
        this.method = method;
        String base = normalize(uriTemplate);
        if (base == null) throw new IllegalArgumentException("Bad deep link template: " + uriTemplate);
        StringBuilder regex = new StringBuilder();
        Matcher m = PLACEHOLDER.matcher(base);
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(base.substring(last, m.start()))).append("([^/?#]+)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(base.substring(last)));
        pattern = Pattern.compile(regex.toString());
    }

    /** "scheme://host/path" with scheme and host lower-cased, or null if it isn't such a URI. */
    private static String normalize(String uri) {
        Matcher m = URI_PARTS.matcher(uri);
        if (!m.find()) return null;
        return m.group(1).toLowerCase() + "://" + m.group(2).toLowerCase() + m.group(3);
    }

    public boolean matches(String uri) {
        String base = normalize(uri);
        return base != null && pattern.matcher(base).matches();
    }

    /** The placeholder values, then the query parameters (decoded), of a URI that matches. */
    public Map<String, String> getParameters(String uri) {
        Map<String, String> params = new LinkedHashMap<>();
        String base = normalize(uri);
        Matcher m = base == null ? null : pattern.matcher(base);
        if (m == null || !m.matches()) return params;
        for (int i = 0; i < names.size(); i++) params.put(names.get(i), decode(m.group(i + 1)));
        Matcher parts = URI_PARTS.matcher(uri);
        if (parts.find() && parts.group(4) != null) {
            for (String pair : parts.group(4).split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                params.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    public Type getType() {
        return type;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }

    public String getMethod() {
        return method;
    }
}
