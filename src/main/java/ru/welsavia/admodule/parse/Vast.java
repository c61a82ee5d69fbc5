/*
 * Maps a VAST ad response onto a tree of annotated classes for the Simple XML serializer. VAST
 * holds a list of Ad, and each Ad carries a Wrapper or an InLine; both share AdSystem,
 * impressions, error, creatives and extensions through AdBase. Creatives lead down to linear media
 * files, tracking events and click URLs. Documents should be read with the serializer from
 * newSerializer, because it binds Ad.Extension to a converter, and the default converter skips
 * extension elements. Most roots are non-strict, so unknown elements and attributes are ignored,
 * and the toString methods print the nested structure for logging.
 */
package ru.welsavia.admodule.parse;

import android.util.Log;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.Text;
import org.simpleframework.xml.convert.Convert;
import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.convert.Registry;
import org.simpleframework.xml.convert.RegistryStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

/**
 * Root of the parsed document; strict = false lets the VAST element carry children and attributes
 * that have no field here.
 */
@Root(name = "VAST", strict = false)
public final class Vast {

    /**
     * Default converter for Ad.Extension, an empty marker interface with no fields to map. A
     * subclass passed to newSerializer can override read to build its own Extension objects.
     */
    @SuppressWarnings("WeakerAccess")
    public static class ExtensionConverter implements Converter<Ad.Extension> {

        /**
         * Consumes the whole extension node with skip so parsing resumes after its closing tag,
         * and returns null, so extension entries carry no data.
         */
        @Override
        public Ad.Extension read(InputNode node) throws Exception {
            node.skip();
            return null;
        }

        /**
         * Writing back to XML is not supported; every call throws UnsupportedOperationException.
         */
        @Override
        public void write(OutputNode node, Ad.Extension value) throws Exception {
            throw new UnsupportedOperationException("This class not intended to write. " +
                    "So if you need this functionality, implement it yourself.");
        }
    }

    @Attribute(required = false)
    private String version;

    /**
     * Every Ad child of the root, read inline with no wrapping element, is collected here, and the
     * field stays null when there are none, a case VastAdConverter checks for. The field is
     * package-private so that class can read it directly.
     */
    @ElementList(inline = true, required = false)
    List<Ad> ads;

    @Override
    public String toString() {
        return "Vast {\n" +
                "version='" + version + "', \n" +
                "ads=" + ads + "\n" +
                '}';
    }

    public String getVersion() {
        return version;
    }

    /**
     * Builds a Persister on a RegistryStrategy whose Registry binds Ad.Extension to the given
     * converter class, or to ExtensionConverter when null is passed. The binding is made after the
     * Persister exists, which still takes effect because the strategy holds the same Registry
     * instance. If bind throws, the error goes to Log.wtf and the serializer is returned without
     * that binding.
     */
    public static Serializer newSerializer(Class<? extends ExtensionConverter> extensionConverter) {
        Registry registry = new Registry();
        RegistryStrategy strategy = new RegistryStrategy(registry);
        Serializer serializer = new Persister(strategy);

        if (extensionConverter == null) {
            extensionConverter = ExtensionConverter.class;
        }
        try {
            registry.bind(Ad.Extension.class, extensionConverter);
        } catch (Exception e) {
            Log.wtf("Vast", e);
        }

        return serializer;
    }

    /**
     * One Ad element: the id attribute is required, while Wrapper and InLine are both optional, so
     * either or both may be null.
     */
    @Root(name = "Ad", strict = false)
    public static class Ad {

        /**
         * Marker type for extension entries; the converter bound in newSerializer decides what
         * each entry becomes.
         */
        @SuppressWarnings("WeakerAccess")
        @Root(strict = false)
        @Convert(value = ExtensionConverter.class)
        public interface Extension {

        }

        @SuppressWarnings("WeakerAccess")
        @Root(name = "Impression", strict = false)
        public static class Impression {
            @Attribute(required = false)
            String id;

            @Text(required = false)
            String url;

            @Override
            public String toString() {
                return "Impression {\n" +
                        "id='" + id + "', \n" +
                        "url='" + url + "'\n" +
                        '}';
            }
        }

        /**
         * Required, so reading an Ad without an id attribute fails.
         */
        @SuppressWarnings("WeakerAccess")
        @Attribute
        String id;

        @SuppressWarnings("WeakerAccess")
        @Element(name = "Wrapper", required = false)
        Wrapper wrapper;

        @SuppressWarnings("WeakerAccess")
        @Element(name = "InLine", required = false)
        InLine inLine;

        @Override
        public String toString() {
            return "\nAd {\n" +
                    "id='" + id + "', \n" +
                    "inLine=" + inLine + ", \n" +
                    "wrapper=" + wrapper + "\n" +
                    '}';
        }

        /**
         * Fields shared by InLine and Wrapper, which inherit these annotated fields. AdSystem and
         * Creatives are required, so a Wrapper or InLine lacking either fails to read.
         */
        static class AdBase {
            @SuppressWarnings("WeakerAccess")
            @Element(name = "AdSystem")
            AdSystem adSystem;

            /**
             * Impression elements sit directly under the parent, hence the inline list; it stays
             * null when none appear.
             */
            @ElementList(inline = true, required = false)
            List<Impression> impressions;

            @Element(name = "Error", required = false)
            String error;

            @ElementList(name = "Creatives")
            List<Creative> creatives;

            /**
             * Each entry is read through the converter bound in newSerializer, which by default
             * yields null for it.
             */
            @ElementList(name = "Extensions", required = false)
            List<Extension> extensions;
        }

        /**
         * Ad content delivered directly: AdTitle is required, while Description and Survey are
         * optional raw text.
         */
        @SuppressWarnings("WeakerAccess")
        @Root(strict = false)
        public static class InLine extends AdBase {

            @SuppressWarnings("WeakerAccess")
            @Element(name = "AdTitle")
            String adTitle;

            @Element(name = "Description", required = false)
            String description;

            @Element(name = "Survey", required = false)
            String survey;

            @Override
            public String toString() {
                return "InLine {\n" +
                        "adSystem=" + adSystem + ", \n" +
                        "adTitle='" + adTitle + "', \n" +
                        "description='" + description + "', \n" +
                        "survey='" + survey + "', \n" +
                        "error='" + error + "', \n" +
                        "impressions=" + impressions + ", \n" +
                        "creatives=" + creatives + ", \n" +
                        "extensions=" + extensions + "\n" +
                        '}';
            }
        }

        /**
         * Ad that points to another VAST document; the required VASTAdTagURI element holds that
         * address as text.
         */
        @SuppressWarnings("WeakerAccess")
        @Root(strict = false)
        public static class Wrapper extends AdBase {
            @Element(name = "VASTAdTagURI")
            String VASTAdTagUri;

            @Override
            public String toString() {
                return "Wrapper {\n" +
                        "adSystem=" + adSystem + ", \n" +
                        "VASTAdTagUri='" + VASTAdTagUri + "', \n" +
                        "impressions=" + impressions + ", \n" +
                        "error='" + error + "', \n" +
                        "creatives=" + creatives + ", \n" +
                        "extensions=" + extensions + "\n" +
                        '}';
            }
        }

        @SuppressWarnings("WeakerAccess")
        @Root(strict = false)
        public static class AdSystem {
            @Attribute(required = false)
            String version;

            @Text(required = false)
            String name;

            @Override
            public String toString() {
                return "AdSystem {\n" +
                        "version='" + version + "', \n" +
                        "name='" + name + "'\n" +
                        '}';
            }
        }

        /**
         * One creative under Creatives, with only Linear content mapped. sequence is an int, so it
         * reads as 0 when the attribute is absent.
         */
        @SuppressWarnings("WeakerAccess")
        @Root(strict = false)
        public static class Creative {
            @Attribute(required = false)
            String id;

            @Attribute(required = false)
            int sequence;

            @Attribute(name = "AdID", required = false)
            String adId;


            @Element(name = "Linear", required = false)
            Linear linear;

            @Override
            public String toString() {
                return "Creative {\n" +
                        "id='" + id + "', \n" +
                        "sequence=" + sequence + ", \n" +
                        "adId='" + adId + "', \n" +
                        "linear=" + linear + "\n" +
                        '}';
            }

            /**
             * Linear creative; Duration and AdParameters are kept as raw text and are not parsed
             * here.
             */
            @Root(strict = false)
            public static class Linear {
                @Element(name = "Duration", required = false)
                String duration;

                /**
                 * Entries are the Tracking class declared under Ad, each needing an event
                 * attribute.
                 */
                @ElementList(name = "TrackingEvents", required = false)
                List<Tracking> trackingEvents;

                @Element(name = "AdParameters", required = false)
                String adParameters;

                @ElementList(name = "MediaFiles", required = false)
                List<MediaFile> mediaFiles;

                @Element(name = "VideoClicks", required = false)
                VideoClicks videoClicks;

                @Override
                public String toString() {
                    return "Linear {\n" +
                            "duration='" + duration + "', \n" +
                            "trackingEvents=" + trackingEvents + ", \n" +
                            "adParameters='" + adParameters + "', \n" +
                            "mediaFiles=" + mediaFiles + ", \n" +
                            "videoClicks=" + videoClicks + "\n" +
                            '}';
                }

                @SuppressWarnings("WeakerAccess")
                @Root
                public static class MediaFile {
                    @Attribute(required = false)
                    String id;

                    @Attribute(required = false)
                    String delivery;

                    @Attribute
                    String type;

                    @Attribute(required = false)
                    String bitrate;

                    @Attribute(name = "width")
                    int width;

                    @Attribute(name = "height")
                    int height;

                    @Attribute(required = false)
                    boolean scalable;

                    @Attribute(required = false)
                    boolean maintainAspectRatio;

                    @Attribute(required = false)
                    String apiFramework;

                    @Text(required = false)
                    String url;

                    @Override
                    public String toString() {
                        return "MediaFile {\n" +
                                "id='" + id + "', \n" +
                                "delivery='" + delivery + "', \n" +
                                "type='" + type + "', \n" +
                                "bitrate='" + bitrate + "', \n" +
                                "width=" + width + ", \n" +
                                "height=" + height + ", \n" +
                                "scalable=" + scalable + ", \n" +
                                "maintainAspectRatio=" + maintainAspectRatio + ", \n" +
                                "apiFramework='" + apiFramework + "', \n" +
                                "url='" + url + "'\n" +
                                '}';
                    }
                }

                /**
                 * Also strict by default. ClickTracking and CustomClick elements sit directly
                 * under VideoClicks and go into two inline lists, told apart by their root names.
                 */
                @SuppressWarnings("WeakerAccess")
                @Root
                public static class VideoClicks {
                    @Element(name = "ClickThrough", required = false)
                    String clickThrough;

                    @ElementList(inline = true, required = false)
                    List<ClickTracking> clickTrackings;

                    @ElementList(inline = true, required = false)
                    List<CustomClick> customClicks;

                    @Override
                    public String toString() {
                        return "VideoClicks {\n" +
                                "clickThrough='" + clickThrough + "', \n" +
                                "clickTracking=" + clickTrackings + ", \n" +
                                "customClicks=" + customClicks + "\n" +
                                '}';
                    }
                }

                @SuppressWarnings("WeakerAccess")
                @Root(name = "ClickTracking")
                public static class ClickTracking {
                    @Text(required = false)
                    String url;

                    @Override
                    public String toString() {
                        return "ClickTracking {\n" +
                                "url='" + url + "'\n" +
                                '}';
                    }
                }

                @SuppressWarnings("WeakerAccess")
                @Root(name = "CustomClick")
                public static class CustomClick {
                    @Text(required = false)
                    String url;

                    @Override
                    public String toString() {
                        return "CustomClick {\n" +
                                "url='" + url + "'\n" +
                                '}';
                    }
                }
            }
        }

        /**
         * One tracking event: the event attribute is required, and url is the element text.
         */
        @SuppressWarnings("WeakerAccess")
        @Root(strict = false)
        public static class Tracking {
            @Attribute
            String event;

            @Text(required = false)
            String url;

            /**
             * No-argument constructor the serializer uses to create instances before filling the
             * annotated fields.
             */
            public Tracking() {

            }

            public Tracking(String event, String url) {
                this.event = event;
                this.url = url;
            }

            @Override
            public String toString() {
                return "Tracking {\n" +
                        "event='" + event + "', \n" +
                        "url='" + url + "'\n" +
                        '}';
            }
        }
    }
}
