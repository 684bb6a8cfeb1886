/*
 * Exposes Clojure functions from the interop.Chartgenerator namespace as ordinary Java methods for
 * building XChart charts, rendering them as SVG text and writing them to streams or files. Class
 * initialization loads the namespace, which binds the private vars held in the static fields. Each
 * method then reads its var at call time and invokes the bound function with its arguments. When
 * the var is unbound, the method falls back to the Object behaviour or throws
 * UnsupportedOperationException. Because the lookup happens per call, rebinding a var in the
 * running namespace changes a method's behaviour without reloading this class.
 */
package interop;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.knowm.xchart.internal.chartpart.Chart;

/**
 * Java class that delegates to the Clojure functions of the
 * interop.Chartgenerator namespace, falling back to the Object
 * implementations (or throwing) when a function is not bound.
 */
public class Chartgenerator {
    /**
     * Each var names a function by the Java method name prefixed with a hyphen. The longer names
     * also carry parameter types, and the matching overload tries them before the plain name.
     */
    private static final Var mainVar = Var.internPrivate("interop.Chartgenerator", "-main");
    private static final Var equalsVar = Var.internPrivate("interop.Chartgenerator", "-equals");
    private static final Var toStringVar = Var.internPrivate("interop.Chartgenerator", "-toString");
    private static final Var hashCodeVar = Var.internPrivate("interop.Chartgenerator", "-hashCode");
    private static final Var cloneVar = Var.internPrivate("interop.Chartgenerator", "-clone");
    private static final Var generateChartVar = Var.internPrivate("interop.Chartgenerator", "-generateChart");
    private static final Var generateSvgStringVar = Var.internPrivate("interop.Chartgenerator", "-generateSvgString");
    private static final Var saveToOutputStreamVar = Var.internPrivate("interop.Chartgenerator", "-saveToOutputStream");
    private static final Var saveToFileVar = Var.internPrivate("interop.Chartgenerator", "-saveToFile");
    private static final Var saveToOutputStream3Var = Var.internPrivate("interop.Chartgenerator", "-saveToOutputStream-Chart-OutputStream-String");
    private static final Var saveToOutputStream4Var = Var.internPrivate("interop.Chartgenerator", "-saveToOutputStream-Chart-OutputStream-String-Integer");
    private static final Var saveToFile3Var = Var.internPrivate("interop.Chartgenerator", "-saveToFile-Chart-String-String");
    private static final Var saveToFile4Var = Var.internPrivate("interop.Chartgenerator", "-saveToFile-Chart-String-String-Integer");

    static {
        try {
            // Loading must finish before any method runs so that the vars are bound. An I/O or
            // class-lookup failure is rethrown unchecked and aborts class initialization.
            Util.loadWithClass("/interop/Chartgenerator", Chartgenerator.class);
        } catch (IOException | ClassNotFoundException e) {
            throw sneakyThrow(e);
        }
    }

    public boolean equals(Object obj) {
        // The bound function must return a Boolean, because the cast and unboxing reject anything
        // else.
        IFn f = equalsVar.isBound() ? (IFn) equalsVar.get() : null;
        if(f != null)
            return
                    (Boolean) f.invoke(this, obj);
        else
            return super.equals(obj);
    }

    public String toString() {
        IFn f = toStringVar.isBound() ? (IFn) toStringVar.get() : null;
        if(f != null)
            return
                    (String) f.invoke(this);
        else
            return super.toString();
    }

    public int hashCode() {
        // Any Number result is narrowed with intValue, so a Long 4294967301 becomes 5.
        IFn f = hashCodeVar.isBound() ? (IFn) hashCodeVar.get() : null;
        if(f != null)
            return
                    ((Number) f.invoke(this)).intValue();
        else
            return super.hashCode();
    }

    public Object clone() {
        IFn f = cloneVar.isBound() ? (IFn) cloneVar.get() : null;
        if(f != null)
            return
                    f.invoke(this);
        else try {
            // The class does not implement Cloneable, so Object.clone throws
            // CloneNotSupportedException here, and that is rethrown unchecked.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The map is handed to the Clojure function as is. A result that is not a Chart fails the cast
     * with ClassCastException.
     */
    public static Chart generateChart(Map params) {
        IFn f = generateChartVar.isBound() ? (IFn) generateChartVar.get() : null;
        if(f != null)
            return (Chart)
                    f.invoke(params);
        else throw new UnsupportedOperationException("generateChart (interop.Chartgenerator/-generateChart not defined?)");
    }

    public static String generateSvgString(Chart chart) {
        IFn f = generateSvgStringVar.isBound() ? (IFn) generateSvgStringVar.get() : null;
        if(f != null)
            return (String)
                    f.invoke(chart);
        else throw new UnsupportedOperationException("generateSvgString (interop.Chartgenerator/-generateSvgString not defined?)");
    }

    public static void saveToOutputStream(Chart chart, OutputStream outputStream, String bitmapFormat) {
        // The type-specific var wins. Otherwise the shared -saveToOutputStream function gets the
        // same three arguments, so serving both overloads requires it to accept three or four
        // arguments.
        IFn f = saveToOutputStream3Var.isBound() ? (IFn) saveToOutputStream3Var.get() : null;
        if(f == null) {
            f = saveToOutputStreamVar.isBound() ? (IFn) saveToOutputStreamVar.get() : null;
            if(f == null)
                throw new UnsupportedOperationException("saveToOutputStream (interop.Chartgenerator/-saveToOutputStream not defined?)");
        }
        f.invoke(chart, outputStream, bitmapFormat);
    }

    public static void saveToOutputStream(Chart chart, OutputStream outputStream, String bitmapFormat, Integer
scaleFactor) {
        // The four-argument form falls back to the same shared function, passing scaleFactor as a
        // possibly null Integer.
        IFn f = saveToOutputStream4Var.isBound() ? (IFn) saveToOutputStream4Var.get() : null;
        if(f == null) {
            f = saveToOutputStreamVar.isBound() ? (IFn) saveToOutputStreamVar.get() : null;
            if(f == null)
                throw new UnsupportedOperationException("saveToOutputStream (interop.Chartgenerator/-saveToOutputStream not defined?)");
        }
        f.invoke(chart, outputStream, bitmapFormat, scaleFactor);
    }

    public static void saveToFile(Chart chart, String filePath, String bitmapFormat) {
        // The lookup order matches the stream overloads: the type-specific var first, then the
        // shared -saveToFile function, which must handle both arities.
        IFn f = saveToFile3Var.isBound() ? (IFn) saveToFile3Var.get() : null;
        if(f == null) {
            f = saveToFileVar.isBound() ? (IFn) saveToFileVar.get() : null;
            if(f == null)
                throw new UnsupportedOperationException("saveToFile (interop.Chartgenerator/-saveToFile not defined?)");
        }
        f.invoke(chart, filePath, bitmapFormat);
    }

    public static void saveToFile(Chart chart, String filePath, String bitmapFormat, Integer scaleFactor) {
        IFn f = saveToFile4Var.isBound() ? (IFn) saveToFile4Var.get() : null;
        if(f == null) {
            f = saveToFileVar.isBound() ? (IFn) saveToFileVar.get() : null;
            if(f == null)
                throw new UnsupportedOperationException("saveToFile (interop.Chartgenerator/-saveToFile not defined?)");
        }
        f.invoke(chart, filePath, bitmapFormat, scaleFactor);
    }

    public static void main(String[] args) {
        IFn f = mainVar.isBound() ? (IFn) mainVar.get() : null;
        // applyTo spreads the array elements as separate arguments. An empty array gives a null
        // seq, so the function is called with no arguments.
        if(f != null)
            f.applyTo(RT.seq(args));
        else throw new UnsupportedOperationException("interop.Chartgenerator/-main not defined");
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, so the compiler requires no throws
        // clause. The cast is erased at run time, so the original checked exception propagates
        // unchanged. The return type lets callers write throw sneakyThrow(e) so that flow analysis
        // sees the method end.
        throw (T) thrown;
    }
}
