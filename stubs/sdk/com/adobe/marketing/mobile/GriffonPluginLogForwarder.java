// Stand-in for the Adobe Griffon SDK's GriffonPluginLogForwarder (not served by any registry): a
// plugin whose hooks do nothing (see GriffonPluginStandIn).
package com.adobe.marketing.mobile;

public class GriffonPluginLogForwarder extends GriffonPluginStandIn {
}
