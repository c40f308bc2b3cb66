package com.solnebex.structure;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smackx.mam.element.MamElements.MamResultExtension;
import org.jivesoftware.smackx.mam.provider.MamResultProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses an archive (MAM) result element, &lt;result xmlns='urn:xmpp:mam:0' queryid id&gt; holding
 * a forwarded message, into an IQ of the same element. The forwarded message is kept as the IQ's
 * extension.
 */
public class Customprovider extends IQProvider<IQ>
{
	@Override
	public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
		String namespace = parser.getNamespace();
		final MamResultExtension result = new MamResultProvider().parse(parser, initialDepth);
		IQ iq = new IQ(MamResultExtension.ELEMENT, namespace) {
			@Override
			protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
				xml.optAttribute("queryid", result.getQueryId());
				xml.optAttribute("id", result.getId());
				xml.rightAngleBracket();
				return xml;
			}
		};
		iq.addExtension(result.getForwarded());
		return iq;
	}
}
