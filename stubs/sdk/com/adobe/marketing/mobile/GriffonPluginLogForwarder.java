// Stand-in for the Adobe Griffon SDK's GriffonPluginLogForwarder (not served by any registry): a
// plugin that only records the session's calls (see GriffonPluginStandIn).
package com.adobe.marketing.mobile;

public class GriffonPluginLogForwarder extends GriffonPluginStandIn {
}
