/*
 * Finds the page for a drug on one of two reference sites. It fetches a web search results page
 * with Jsoup and takes the first result link whose domain contains that site's domain. The
 * constructor loads two error messages from resources. getReferenceLink starts with the
 * no-connection message and switches to the no-data message once the page has been fetched, so the
 * message that remains shows which step failed. getReferenceDomain maps a reference key to a site
 * domain, and getDomainName pulls the first domain-like text out of a link with the regex,
 * replacing the shared matcher field on each call.
 */
package welvivex.apps.easydrugs.managers;

import android.content.Context;
import android.net.Uri;

import welvivex.apps.easydrugs.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class OnlineReferencesManager {

	/**
	 * Matches one or more labels of letters, digits and hyphens, each up to 63 characters, not
	 * starting or ending with a hyphen, and each followed by a dot, then a top-level label of 2 to
	 * 6 letters.
	 */
	private final String DOMAIN_NAME_PATTERN = "([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,6}";

	private Pattern patternDomainName;
	private Matcher matcher;

	public final String medscape_reference_domain = "reference.medscape.com";

	public final String medscape = "medscape";

	public final String drugsdotcom_reference_domain = "www.drugs.com";

	public final String drugsdotcom = "drugs.com";

	public String drugsdotcomprolink = "http://www.drugs.com/mtm/#AI.html";

	public String Error_NoInternet;

	public String Error_NoData;

	public OnlineReferencesManager(Context mContext) {
		patternDomainName = Pattern.compile(DOMAIN_NAME_PATTERN);

		Error_NoInternet = mContext.getString(R.string.ref_error_no_net);
		Error_NoData = mContext.getString(R.string.ref_error_no_data);
	}

	// This method returns the online resource url using a google search. It
	// takes as parameters the drug name and the reference.
	public OnlineReferenceReturnData getReferenceLink(String drugName,
			String reference) {

		String userAgent = "Mozilla/5.0 (compatible; Googlebot/2.1; +http://www.google.com/bot.html)";
		String url = "https://www.google.com/search?q=" + Uri.encode(drugName + " " + reference) + "&num=3";

		OnlineReferenceReturnData onlineReferenceReturnData = new OnlineReferenceReturnData();
		onlineReferenceReturnData.Succeeded = false;
		// Defaults to failure with the no-connection message, which is what remains if the fetch
		// throws.
		onlineReferenceReturnData.errorMessage = Error_NoInternet;

		try {

			// Waits up to 5000 ms. Any exception here or below is caught, and the result keeps the
			// values it had at that point.
			Document doc = Jsoup.connect(url).userAgent(userAgent)
					.timeout(5000).get();

			onlineReferenceReturnData.errorMessage = Error_NoData;

			Elements links = doc.select("a[href]");

			for (Element link : links) {
				String googleLink = link.attr("href");
				// Result links on the page are relative redirects that begin with "/url?q=". An
				// unrecognized reference gives a null domain, and contains then throws, which the
				// catch absorbs, leaving the no-data message.
				if (googleLink.startsWith("/url?q=")
						&& getDomainName(googleLink).contains(getReferenceDomain(reference))) {

					googleLink = googleLink.replace("/url?q=", "");
					onlineReferenceReturnData.Succeeded=true;
					// Keeps the target only up to the first "&sa=", dropping the parameters the
					// search page adds after it.
					onlineReferenceReturnData.referenceLink=googleLink.substring(0, googleLink.indexOf("&sa="));

					break;

				}
			}

		} catch (Exception e) {
			e.getMessage();
		}

		return onlineReferenceReturnData;
	}

	// This method returns the web site domain name depending on the specified
	// reference name.
	private String getReferenceDomain(String reference) {
		String referenceDomain = null;

		// The comparison is exact and case-sensitive; any other value returns null.
		if (reference.equals(medscape)) {
			referenceDomain = medscape_reference_domain;
		} else if (reference.equals(drugsdotcom)) {
			referenceDomain = drugsdotcom_reference_domain;
		}

		return referenceDomain;
	}

	// This method returns the website domain name. It takes as a parameter a
	// website link.
	public String getDomainName(String url) {

		// Returns "" when no part of the link matches the pattern; otherwise returns the first
		// match, lower-cased.
		String domainName = "";
		matcher = patternDomainName.matcher(url);
		if (matcher.find()) {
			domainName = matcher.group(0).toLowerCase().trim();
		}
		return domainName;
	}

}
