(ns interop.Chartgenerator
  "The functions behind the Java class interop.Chartgenerator, which loads this namespace
  when it initialises and delegates each of its static methods to one of them."
  (:require [clojure.edn :as edn]
            [clojure.java.io :as io])
  (:import (java.awt.image BufferedImage)
           (java.io ByteArrayOutputStream OutputStream)
           (java.util List)
           (javax.imageio ImageIO)
           (org.knowm.xchart BitmapEncoder$BitmapFormat CategoryChartBuilder PieChart PieChartBuilder
                             VectorGraphicsEncoder VectorGraphicsEncoder$VectorGraphicsFormat XYChartBuilder)
           (org.knowm.xchart.internal ChartBuilder)
           (org.knowm.xchart.internal.chartpart Chart)))

(defn -generateChart
  "Builds an XChart chart from a map with String keys: \"type\" (\"xy\", the default,
  \"category\" or \"pie\"), \"title\", \"width\", \"height\", \"xAxisTitle\", \"yAxisTitle\" and
  \"series\", a list of {\"name\" \"xData\" \"yData\"} maps, or {\"name\" \"value\"} for pie."
  [params]
  (let [type (get params "type" "xy")
        ^ChartBuilder builder (case type
                                "xy" (XYChartBuilder.)
                                "category" (CategoryChartBuilder.)
                                "pie" (PieChartBuilder.)
                                (throw (IllegalArgumentException. (str "Unknown chart type: " type))))
        option (fn [key set] (when-some [value (get params key)] (set value)))]
    (option "title" #(.title builder ^String %))
    (option "width" #(.width builder (int %)))
    (option "height" #(.height builder (int %)))
    (when-not (= type "pie")
      (option "xAxisTitle" #(.xAxisTitle builder %))
      (option "yAxisTitle" #(.yAxisTitle builder %)))
    (let [chart (.build builder)]
      (doseq [series (get params "series")]
        (if (= type "pie")
          (.addSeries ^PieChart chart ^String (get series "name") ^Number (get series "value"))
          (.addSeries chart (get series "name") ^List (get series "xData") ^List (get series "yData"))))
      chart)))

(defn -generateSvgString [chart]
  (let [out (ByteArrayOutputStream.)]
    (VectorGraphicsEncoder/saveVectorGraphic ^Chart chart out VectorGraphicsEncoder$VectorGraphicsFormat/SVG)
    (.toString out "UTF-8")))

(defn- bitmap-writer
  "Draws the chart scale-factor times its size (nil means 1) and returns a function that writes
  it to an OutputStream as bitmap-format, the name of an XChart BitmapFormat."
  [^Chart chart bitmap-format scale-factor]
  (let [format (.name (BitmapEncoder$BitmapFormat/valueOf bitmap-format))
        scale (int (or scale-factor 1))
        width (.getWidth chart)
        height (.getHeight chart)
        image (BufferedImage. (* scale width) (* scale height) BufferedImage/TYPE_INT_RGB)
        graphics (.createGraphics image)]
    (.scale graphics scale scale)
    (.paint chart graphics width height)
    (.dispose graphics)
    #(ImageIO/write image format ^OutputStream %)))

(defn -saveToOutputStream
  ([chart output-stream bitmap-format]
   (-saveToOutputStream chart output-stream bitmap-format nil))
  ([chart output-stream bitmap-format scale-factor]
   ((bitmap-writer chart bitmap-format scale-factor) output-stream)))

(defn -saveToFile
  ([chart file-path bitmap-format]
   (-saveToFile chart file-path bitmap-format nil))
  ([chart file-path bitmap-format scale-factor]
   (let [write (bitmap-writer chart bitmap-format scale-factor)]
     (with-open [out (io/output-stream file-path)]
       (write out)))))

(defn -main
  "interop.Chartgenerator PARAMS.edn OUTPUT FORMAT [SCALE]"
  [& [params-file output format scale]]
  (if-not format
    (binding [*out* *err*]
      (println "Usage: interop.Chartgenerator PARAMS.edn OUTPUT FORMAT [SCALE]"))
    (let [chart (-generateChart (edn/read-string (slurp params-file)))]
      (if (= format "SVG")
        (spit output (-generateSvgString chart))
        (-saveToFile chart output format (some-> scale Integer/valueOf))))))
