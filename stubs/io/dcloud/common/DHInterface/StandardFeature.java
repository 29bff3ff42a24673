// Stand-in for the HTML5+ runtime's base class of plug-ins; not the runtime itself.
package io.dcloud.common.DHInterface;

public class StandardFeature {
}
