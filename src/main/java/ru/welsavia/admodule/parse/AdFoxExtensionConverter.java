/*
 * Turns each VAST Extension element into an AdFox extension object, choosing the class by the
 * element's "type" attribute. Most types keep the element's text as is. "closeAct" is mapped to an
 * AdCloseEnum, and "CustomTracking" collects its Tracking children.
 * AdFoxVastToVideoAdInfoConvertStrategy later parses the raw text into times, flags and tracking
 * entries.
 */
package ru.welsavia.admodule.parse;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.Node;

import ru.welsavia.admodule.AdCloseEnum;

public class AdFoxExtensionConverter extends Vast.ExtensionConverter {

    public static final String EXTENSION_TYPE_ATTRIBUTE = "type";
    public static final String TRACKING_NODE_NAME = "Tracking";
    public static final String TRACKING_EVENT_ATTRIBUTE = "event";

    public static final String EXTENSION_TYPE_AD_CLOSE_ACTION = "closeAct";
    public static final String EXTENSION_TYPE_LINK_TEXT = "linkTxt";
    public static final String EXTENSION_TYPE_LINK_CLICKABLE = "isClickable";
    public static final String EXTENSION_TYPE_START_TIME = "startTime";
    public static final String EXTENSION_TYPE_SKIP_TIME = "skipTime";
    /**
     * Close time is read from extensions typed "skipTime2".
     */
    public static final String EXTENSION_TYPE_CLOSE_TIME = "skipTime2";
    public static final String EXTENSION_TYPE_CUSTOM_TRACKING = "CustomTracking";
    public static final String EXTENSION_TYPE_SKIP_ADD_TRACKING = "skipAd";
    public static final String EXTENSION_TYPE_CLICK_ADD_TRACKING = "addClick";
    public static final String EXTENSION_TYPE_CONTROLS_ENABLING = "controls";

    /**
     * getNext returns the node's children one by one and null after the last, which ends the loop.
     */
    private static List<Vast.Ad.Tracking> readTrackings(final InputNode node) throws Exception {
        final List<Vast.Ad.Tracking> trackings = new ArrayList<>();
        InputNode nodeInner = node.getNext();
        while (nodeInner != null) {
            // Children with other names are consumed and skipped.
            if (nodeInner.getName().equals(TRACKING_NODE_NAME)) {
                final String event = nodeInner.getAttribute(TRACKING_EVENT_ATTRIBUTE).getValue();
                final String url = nodeInner.getValue();
                trackings.add(new Vast.Ad.Tracking(event, url));
            }
            nodeInner = node.getNext();
        }
        return trackings;
    }

    /**
     * Matches the text case-insensitively against the toString of NO and YES. Any other text,
     * including a missing value, gives PAUSE.
     */
    private AdCloseEnum readCloseAction(final InputNode node) throws Exception {
        final String value = node.getValue();
        if (AdCloseEnum.NO.toString().equalsIgnoreCase(value)) {
            return AdCloseEnum.NO;
        } else if (AdCloseEnum.YES.toString().equalsIgnoreCase(value)) {
            return AdCloseEnum.YES;
        } else {
            return AdCloseEnum.PAUSE;
        }
    }

    @Override
    public Vast.Ad.Extension read(final InputNode node) throws Exception {

        final Node type = node.getAttribute(EXTENSION_TYPE_ATTRIBUTE);
        // An extension without a type attribute, or with a type not listed below, yields null.
        if (type != null) {
            switch (type.getValue()) {
                // AdFox
                case EXTENSION_TYPE_AD_CLOSE_ACTION:
                    return new AdCloseActionExtension(readCloseAction(node));
                case EXTENSION_TYPE_LINK_TEXT:
                    return new LinkTextExtension(node.getValue());
                case EXTENSION_TYPE_LINK_CLICKABLE:
                    return new LinkClickableExtension(node.getValue());
                case EXTENSION_TYPE_START_TIME:
                    return new StartTimeExtension(node.getValue());
                case EXTENSION_TYPE_SKIP_TIME:
                    return new SkipTimeExtension(node.getValue());
                case EXTENSION_TYPE_CLOSE_TIME:
                    return new CloseTimeExtension(node.getValue());
                case EXTENSION_TYPE_CUSTOM_TRACKING:
                    return new CustomTrackingExtension(readTrackings(node));
                case EXTENSION_TYPE_CLICK_ADD_TRACKING:
                    return new ClickAddTrackingExtension(node.getValue());
                case EXTENSION_TYPE_SKIP_ADD_TRACKING:
                    return new SkipAddTrackingExtension(node.getValue());
                case EXTENSION_TYPE_CONTROLS_ENABLING:
                    return new ControlsEnablingExtension(node.getValue());
            }
        }
        return null;
    }

}
