/*
 * Small helpers that concatenate strings and objects (through their toString) or append to a
 * caller's StringBuilder, most of them then returning the builder's full contents while leaving
 * the builder changed.
 */
package app.util;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

public class StringUtils {
  /**
   * Appends the view, its adapter, layout manager and context; a missing adapter or layout manager
   * prints as "null".
   */
  public static String appendViewLabel(RecyclerView view, StringBuilder builder) {
    builder.append(" " + view + ", adapter:" + view.getAdapter() + ", layout:" + view.getLayoutManager() + ", context:" + view.getContext());
    return builder.toString();
  }

  public static String concatWithInt(String prefix, int number) {
    return prefix + number;
  }

  /**
   * Appends the fragment, then logs the builder's whole contents at debug level under the given
   * tag.
   */
  public static void logFragment(StringBuilder builder, Fragment fragment, String tag) {
    builder.append(fragment);
    Log.d(tag, builder.toString());
  }

  public static String concatFragment(String prefix, Fragment fragment, String suffix) {
    return prefix + fragment + suffix;
  }

  public static String concat2(String a, String b) {
    return a + b;
  }

  public static String concat3(String a, String b, String c) {
    return a + b + c;
  }

  public static String appendTwo(StringBuilder builder, String a, String b) {
    builder.append(a);
    builder.append(b);
    return builder.toString();
  }

  /**
   * Adds the parser's position description, which reports where in the document the parser is,
   * then the suffix.
   */
  public static String appendParserPosition(XmlPullParser parser, StringBuilder builder, String suffix) {
    builder.append(parser.getPositionDescription());
    builder.append(suffix);
    return builder.toString();
  }

  public static StringBuilder newBuilder(String value) {
    return new StringBuilder().append(value);
  }

  public static StringBuilder newBuilderOf(String part1, String part2, String part3) {
    return new StringBuilder().append(part1).append(part2).append(part3);
  }

  /**
   * The int is appended as decimal digits, then the separator, then the char: (sb, 3, ":", 'x')
   * adds "3:x".
   */
  public static void appendAll(StringBuilder builder, int position, String separator, char suffix) {
    builder.append(position);
    builder.append(separator);
    builder.append(suffix);
  }
}
