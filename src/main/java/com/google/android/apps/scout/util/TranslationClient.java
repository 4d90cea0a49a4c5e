/*
 * Sends lines of text to a configurable translate endpoint and returns the translated lines.
 * translate builds a form-encoded POST with one q parameter per line, plus the language codes and
 * fixed options. It reads the UTF-8 body, replaces \xNN escapes with unescapeHex, and parses the
 * result as a JSON array of strings. The endpoint URL lives in the "scout" shared preferences and
 * can be replaced with setTranslateUrl. Every network, HTTP-status or JSON failure reaches the
 * caller as a TranslationException.
 */
package com.google.android.apps.scout.util;

import android.content.Context;

import textio.CharStreamUtil;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Simple translation client that uses the FieldTrip translate endpoint.
 */
public final class TranslationClient {

  // the fieldtrip translate endpoint escapes characters as \xNN in the json response
  private static Pattern ESCAPE_PATTERN = Pattern.compile("\\\\x([0-9a-zA-Z][0-9a-zA-Z])");
  
  /**
   * Unescapes the input string unescaping any hex values in the unicode range.
   */
  private static String unescapeHex(String input) {
    // Example: a\x41b becomes aAb.
    StringBuffer buffer = new StringBuffer();
  
    Matcher matcher = ESCAPE_PATTERN.matcher(input);
    while (matcher.find()) {
      try {
        // Two hex digits give at most 255, so each escape becomes one character in the Latin-1
        // range. quoteReplacement keeps a produced backslash or dollar sign literal.
        int hexValue = Integer.parseInt(matcher.group(1), 16);
        matcher.appendReplacement(buffer,
            Matcher.quoteReplacement(Character.toString((char) hexValue)));
      } catch (NumberFormatException e) {
        // The pattern also accepts non-hex letters, such as \xzz. Those fail to parse, and the
        // whole escape is removed from the output.
        matcher.appendReplacement(buffer, "");
      }
    }
    // appendTail copies the text after the last escape; input with no escapes comes back
    // unchanged.
    matcher.appendTail(buffer);
    
    return buffer.toString();
  }
  
  /** The "translateUrl" setting: where translations are posted, by default the endpoint below. */
  private static String getTranslateUrl(Context context) {
    // Falls back to the built-in endpoint when no URL has been saved.
    return context.getSharedPreferences("scout", Context.MODE_PRIVATE)
        .getString("translateUrl", "http://translate.google.com/translate_a/t");
  }

  public static void setTranslateUrl(Context context, String url) {
    // commit writes synchronously, so the next translate call reads the new URL.
    context.getSharedPreferences("scout", Context.MODE_PRIVATE).edit()
        .putString("translateUrl", url).commit();
  }

  /**
   * The translate method will contact the translate server and return a list of each
   * translation result.  The output list should be the same size as the text output list.
   */
  public static List<String> translate(Context context,
      List<String> lines, String sourceCode, String targetCode) throws TranslationException {
    // A new client is created for each call, so nothing is shared between requests.
    HttpClient client = new DefaultHttpClient();
    try {
      HttpPost post = new HttpPost(getTranslateUrl(context));
      post.setHeader("User-Agent", "FieldTripUserAgent");
      
      ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
      for (String text : lines) {
        // Each line becomes its own q parameter, in input order, which is the order the response
        // array is read back in.
        values.add(new BasicNameValuePair("q", text));
      }
      values.add(new BasicNameValuePair("sl", sourceCode));
      values.add(new BasicNameValuePair("tl", targetCode));
      values.add(new BasicNameValuePair("client", "fieldtrip"));
      values.add(new BasicNameValuePair("format", "html"));
      values.add(new BasicNameValuePair("v", "1.0"));
      values.add(new BasicNameValuePair("ie", "UTF-8"));
      values.add(new BasicNameValuePair("oe", "UTF-8"));

      // The form body is encoded as UTF-8, matching the ie and oe values.
      post.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));

      HttpResponse httpResponse = client.execute(post);
      StatusLine statusLine = httpResponse.getStatusLine();
    
      // Any status other than 200, including other 2xx codes, fails with the server's reason
      // phrase. The body is closed first.
      if (statusLine.getStatusCode() != 200) {
        // Cleanup entity object.
        HttpEntity entity = httpResponse.getEntity();
        entity.getContent().close();
    
        throw new TranslationException(statusLine.getReasonPhrase());
      }
    
      InputStream response = httpResponse.getEntity().getContent();
      String jsonTranslation;
      try {
        jsonTranslation = CharStreamUtil.readToString(
            new InputStreamReader(response, Charsets.UTF_8));
      } finally {
        // Closed in finally, so a read error still releases the stream.
        response.close();
      }

      // parse translation from json string.
      JSONArray jsonArray = new JSONArray(new JSONTokener(unescapeHex(jsonTranslation)));
      List<String> translations = Lists.newArrayList();
      // A top-level JSON array is expected, and each element is read with getString. A response
      // that is not an array ends in the JSONException branch.
      for (int i=0; i<jsonArray.length(); ++i) {
        translations.add(jsonArray.getString(i));
      }
      return translations;
    } catch (ClientProtocolException e) {
      throw new TranslationException(e);
    } catch (IOException e) {
      throw new TranslationException(e);
    } catch (JSONException e) {
      // The JSON cause is replaced by a fixed message.
      throw new TranslationException("Translation failed: not a valid json response");

    }
  }

}
