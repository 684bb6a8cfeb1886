/*
 * Tests a chart generator that turns a parameter map into XChart charts and writes them as SVG
 * text, as raster images to streams or files, or through main from a params file. Each test builds
 * a chart with generateChart, then passes it to the writer under test. A JUnit temp directory
 * holds the files. Unknown chart types or formats must raise IllegalArgumentException and leave no
 * output behind.
 */
package interop;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.knowm.xchart.CategoryChart;
import org.knowm.xchart.PieChart;
import org.knowm.xchart.XYChart;
import org.knowm.xchart.internal.chartpart.Chart;

class ChartgeneratorTest {
    /**
     * The map has no "type" key, yet the first test expects an XYChart from it, so a missing type
     * falls back to an XY chart; its 200 by 100 size is the base for the scaling checks.
     */
    static final Map<String, Object> XY = Map.of("title", "Squares", "width", 200, "height", 100,
            "series", List.of(Map.of("name", "squares", "xData", List.of(1, 2, 3), "yData", List.of(1, 4, 9))));

    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards, so the files
     * written by the tests do not collide.
     */
    @TempDir
    Path dir;

    @Test
    void generateChartBuildsEachType() {
        Chart xy = Chartgenerator.generateChart(XY);
        assertInstanceOf(XYChart.class, xy);
        assertEquals("Squares", xy.getTitle());
        assertEquals(200, xy.getWidth());
        // Copying the key set into a list lets it be compared with a list holding exactly one
        // series name.
        assertEquals(List.of("squares"), List.copyOf(xy.getSeriesMap().keySet()));

        Chart category = Chartgenerator.generateChart(Map.of("type", "category", "xAxisTitle", "Quarter",
                "series", List.of(Map.of("name", "sales", "xData", List.of("Q1", "Q2"), "yData", List.of(5, 8)))));
        assertInstanceOf(CategoryChart.class, category);
        assertEquals("Quarter", category.getXAxisTitle());

        Chart pie = Chartgenerator.generateChart(Map.of("type", "pie",
                "series", List.of(Map.of("name", "a", "value", 3), Map.of("name", "b", "value", 1))));
        assertInstanceOf(PieChart.class, pie);
        assertEquals(2, pie.getSeriesMap().size());

        // "bar" is not a supported type, and the message has to name the rejected value.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> Chartgenerator.generateChart(Map.of("type", "bar")));
        assertTrue(e.getMessage().contains("bar"));
    }

    @Test
    void generateSvgStringWritesTheChart() {
        String svg = Chartgenerator.generateSvgString(Chartgenerator.generateChart(XY));
        assertTrue(svg.contains("<svg"));
        // The SVG width attribute carries the chart's 200 pixel width with a px suffix.
        assertTrue(svg.contains("width=\"200px\""));
    }

    @Test
    void saveToOutputStreamWritesTheImageScaled() throws Exception {
        Chart chart = Chartgenerator.generateChart(XY);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        Chartgenerator.saveToOutputStream(chart, plain, "PNG");
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(plain.toByteArray()));
        assertEquals(200, image.getWidth());
        assertEquals(100, image.getHeight());

        ByteArrayOutputStream scaled = new ByteArrayOutputStream();
        // A scale factor of 2 multiplies both pixel dimensions, so 200 by 100 becomes 400 by 200.
        Chartgenerator.saveToOutputStream(chart, scaled, "PNG", 2);
        image = ImageIO.read(new ByteArrayInputStream(scaled.toByteArray()));
        assertEquals(400, image.getWidth());
        assertEquals(200, image.getHeight());

        ByteArrayOutputStream unknown = new ByteArrayOutputStream();
        assertThrows(IllegalArgumentException.class, () -> Chartgenerator.saveToOutputStream(chart, unknown, "TIFF"));
        // The unsupported format must be rejected before any bytes reach the stream.
        assertEquals(0, unknown.size());
    }

    @Test
    void saveToFileWritesExactlyThePath() throws Exception {
        Chart chart = Chartgenerator.generateChart(XY);
        // The path has no extension, and ImageIO then reads exactly this path, so no suffix may be
        // appended; scale 3 turns the width of 200 into 600.
        File file = dir.resolve("chart").toFile();
        Chartgenerator.saveToFile(chart, file.getPath(), "JPG", 3);
        assertEquals(600, ImageIO.read(file).getWidth());

        File unknown = dir.resolve("unknown").toFile();
        assertThrows(IllegalArgumentException.class, () -> Chartgenerator.saveToFile(chart, unknown.getPath(), "TIFF"));
        assertFalse(unknown.exists());
    }

    @Test
    void mainWritesTheChartOfAParamsFile() throws Exception {
        // The params file is a map in EDN syntax with string keys and a vector of series maps,
        // which main parses itself.
        Path params = Files.writeString(dir.resolve("params.edn"),
                "{\"type\" \"pie\" \"width\" 300 \"height\" 200 \"series\" [{\"name\" \"a\" \"value\" 1}]}");
        Path png = dir.resolve("out.png");
        // The arguments are, in order, the params path, the output path and the format name.
        Chartgenerator.main(new String[] {params.toString(), png.toString(), "PNG"});
        assertEquals(300, ImageIO.read(png.toFile()).getWidth());

        Path svg = dir.resolve("out.svg");
        Chartgenerator.main(new String[] {params.toString(), svg.toString(), "SVG"});
        assertTrue(Files.readString(svg).contains("<svg"));
    }

    @Test
    void mainWithTooFewArgumentsWritesNothing() throws Exception {
        Path params = Files.writeString(dir.resolve("params.edn"), "{}");
        Path png = dir.resolve("out.png");
        // With only two arguments, main must return without throwing and without creating the
        // output file.
        Chartgenerator.main(new String[] {params.toString(), png.toString()});
        assertFalse(Files.exists(png));
    }
}
