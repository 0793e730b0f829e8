// Build step: writes a view binding class for each layout, the way Android's view binding does
// (one final field per view with an id, an included layout as its own binding, inflate and bind).
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GenBindings {
    static final String PKG = "com.dalladex.zoomlens";

    public static void main(String[] args) throws Exception {
        File out = new File(args[1], PKG.replace('.', '/') + "/databinding");
        out.mkdirs();
        for (File f : new File(args[0]).listFiles()) {
            if (!f.getName().endsWith(".xml")) continue;
            String layout = f.getName().replace(".xml", "");
            String cls = camel(layout, true) + "Binding";
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
            List<String[]> views = new ArrayList<>(); // type, field, id, included binding or null
            collect(root, views);
            String rootType = type(root.getTagName());
            StringBuilder s = new StringBuilder("package " + PKG + ".databinding;\n\n");
            s.append("public final class ").append(cls).append(" implements androidx.viewbinding.ViewBinding {\n");
            s.append("  private final ").append(rootType).append(" rootView;\n");
            for (String[] v : views) s.append("  public final ").append(v[0]).append(' ').append(v[1]).append(";\n");
            s.append("  private ").append(cls).append("(").append(rootType).append(" rootView");
            for (String[] v : views) s.append(", ").append(v[0]).append(' ').append(v[1]);
            s.append(") {\n    this.rootView = rootView;\n");
            for (String[] v : views) s.append("    this.").append(v[1]).append(" = ").append(v[1]).append(";\n");
            s.append("  }\n  @Override public ").append(rootType).append(" getRoot() { return rootView; }\n");
            s.append("  public static ").append(cls).append(" inflate(android.view.LayoutInflater inflater) { return inflate(inflater, null, false); }\n");
            s.append("  public static ").append(cls).append(" inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attach) {\n");
            s.append("    android.view.View root = inflater.inflate(").append(PKG).append(".R.layout.").append(layout).append(", parent, false);\n");
            s.append("    if (attach) parent.addView(root);\n    return bind(root);\n  }\n");
            s.append("  public static ").append(cls).append(" bind(android.view.View rootView) {\n");
            for (String[] v : views) {
                String find = "rootView.findViewById(" + PKG + ".R.id." + v[2] + ")";
                s.append("    android.view.View ").append(v[1]).append("View = ").append(find).append(";\n");
                s.append("    if (").append(v[1]).append("View == null) throw new NullPointerException(\"Missing required view with ID: ")
                        .append(v[2]).append("\");\n");
            }
            s.append("    return new ").append(cls).append("((").append(rootType).append(") rootView");
            for (String[] v : views)
                s.append(", ").append(v[3] != null ? v[0] + ".bind(" + v[1] + "View)" : "(" + v[0] + ") " + v[1] + "View");
            s.append(");\n  }\n}\n");
            Files.writeString(new File(out, cls + ".java").toPath(), s.toString());
        }
    }

    static void collect(Element e, List<String[]> views) {
        NodeList kids = e.getChildNodes();
        for (int i = 0; i < kids.getLength(); i++) {
            if (!(kids.item(i) instanceof Element)) continue;
            Element k = (Element) kids.item(i);
            String id = k.getAttribute("android:id").replaceFirst("^@\\+?id/", "");
            if (!id.isEmpty()) {
                boolean include = k.getTagName().equals("include");
                String t = include ? camel(k.getAttribute("layout").replace("@layout/", ""), true) + "Binding" : type(k.getTagName());
                views.add(new String[] {t, camel(id, false), id, include ? "include" : null});
            }
            collect(k, views);
        }
    }

    static String type(String tag) {
        if (tag.contains(".")) return tag;
        if (tag.equals("View") || tag.equals("ViewStub") || tag.equals("SurfaceView")) return "android.view." + tag;
        return "android.widget." + tag;
    }

    static String camel(String name, boolean upper) {
        StringBuilder b = new StringBuilder();
        for (String p : name.split("_")) {
            if (p.isEmpty()) continue;
            b.append(b.length() == 0 && !upper ? p : Character.toUpperCase(p.charAt(0)) + p.substring(1));
        }
        return b.toString();
    }
}
