/*
 * Implements XmlResourceParser with no document behind it. Every query returns 0, false, null or
 * an empty array, and every setter or input method does nothing. next, nextToken, nextTag and
 * getEventType all report 0, which XmlPullParser defines as START_DOCUMENT. The parser therefore
 * never moves forward and never reaches END_DOCUMENT. getAttributeCount is 0, so no index is valid
 * for the index-based attribute getters, and those getters return nothing anyway.
 */
package nl.symevan.oce.enterprise.file;

import android.content.res.XmlResourceParser;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParserException;

// Empty XmlResourceParser stub for tests.
 /* package */ class DummyParserForTest implements XmlResourceParser {

	/**
	 * Accepts any feature name without error and remembers nothing, so getFeature below still
	 * reports false.
	 */
	@Override
	public void setFeature(String name, boolean state) throws XmlPullParserException {

	}

	@Override
	public boolean getFeature(String name) {
		return false;
	}

	/**
	 * Properties are discarded; getProperty returns null for every name.
	 */
	@Override
	public void setProperty(String name, @Nullable Object value) throws XmlPullParserException {

	}

	@Nullable
	@Override
	public Object getProperty(String name) {
		return null;
	}

	/**
	 * Input is ignored in both overloads, so nothing is ever read from the reader or the stream.
	 */
	@Override
	public void setInput(Reader reader) throws XmlPullParserException {

	}

	@Override
	public void setInput(InputStream inputStream, String inputEncoding) throws XmlPullParserException {

	}

	@Nullable
	@Override
	public String getInputEncoding() {
		return null;
	}

	@Override
	public void defineEntityReplacementText(String entityName, String replacementText) throws XmlPullParserException {

	}

	/**
	 * With no namespaces declared the count is 0 at every depth, and the prefix and URI lookups
	 * below return null for any position.
	 */
	@Override
	public int getNamespaceCount(int depth) throws XmlPullParserException {
		return 0;
	}

	@Nullable
	@Override
	public String getNamespacePrefix(int pos) throws XmlPullParserException {
		return null;
	}

	@Nullable
	@Override
	public String getNamespaceUri(int pos) throws XmlPullParserException {
		return null;
	}

	@Nullable
	@Override
	public String getNamespace(String prefix) {
		return null;
	}

	/**
	 * Depth stays 0 because no element is ever entered.
	 */
	@Override
	public int getDepth() {
		return 0;
	}

	@Nullable
	@Override
	public String getPositionDescription() {
		return null;
	}

	@Override
	public int getLineNumber() {
		return 0;
	}

	@Override
	public int getColumnNumber() {
		return 0;
	}

	@Override
	public boolean isWhitespace() throws XmlPullParserException {
		return false;
	}

	@Nullable
	@Override
	public String getText() {
		return null;
	}

	/**
	 * Returns a fresh empty array rather than null to honor the NonNull contract. The holder array
	 * is left untouched, so a caller reading start and length from it sees whatever values it
	 * passed in.
	 */
	@NonNull
	@Override
	public char[] getTextCharacters(@NonNull int[] holderForStartAndLength) {
		return new char[0];
	}

	@Nullable
	@Override
	public String getNamespace() {
		return null;
	}

	@Nullable
	@Override
	public String getName() {
		return null;
	}

	@Nullable
	@Override
	public String getPrefix() {
		return null;
	}

	@Override
	public boolean isEmptyElementTag() throws XmlPullParserException {
		return false;
	}

	@Override
	public int getAttributeCount() {
		return 0;
	}

	@Nullable
	@Override
	public String getAttributeNamespace(int index) {
		return null;
	}

	@Nullable
	@Override
	public String getAttributeName(int index) {
		return null;
	}

	@Nullable
	@Override
	public String getAttributePrefix(int index) {
		return null;
	}

	@Nullable
	@Override
	public String getAttributeType(int index) {
		return null;
	}

	@Override
	public boolean isAttributeDefault(int index) {
		return false;
	}

	@Nullable
	@Override
	public String getAttributeValue(int index) {
		return null;
	}

	@Nullable
	@Override
	public String getAttributeValue(@Nullable String namespace, @NonNull String attribute) {
		return null;
	}

	/**
	 * 0 is START_DOCUMENT, so a caller looping until END_DOCUMENT or END_TAG would never see those
	 * events from this parser.
	 */
	@Override
	public int getEventType() throws XmlPullParserException {
		return 0;
	}

	@Override
	public int nextToken() throws IOException, XmlPullParserException {
		return 0;
	}

	@Override
	public int next() throws IOException, XmlPullParserException {
		return 0;
	}

	@Override
	public int nextTag() throws IOException, XmlPullParserException {
		return 0;
	}

	@Nullable
	@Override
	public String nextText() throws IOException, XmlPullParserException {
		return null;
	}

	/**
	 * Never throws, so any expectation of an event type, namespace or name passes silently.
	 */
	@Override
	public void require(int type, @Nullable String namespace, @Nullable String name) throws IOException, XmlPullParserException {

	}

	@Override
	public void close() {

	}

	@Override
	public int getAttributeNameResource(int index) {
		return 0;
	}

	/**
	 * Each typed attribute getter ignores its defaultValue and returns 0 or false, so a caller
	 * that relies on the default gets 0 instead. For example, getAttributeIntValue(ns, "x", 7)
	 * returns 0, not 7.
	 */
	@Override
	public int getAttributeListValue(String namespace, String attribute, String[] options, int defaultValue) {
		return 0;
	}

	@Override
	public boolean getAttributeBooleanValue(String namespace, String attribute, boolean defaultValue) {
		return false;
	}

	@Override
	public int getAttributeResourceValue(String namespace, String attribute, int defaultValue) {
		return 0;
	}

	@Override
	public int getAttributeIntValue(String namespace, String attribute, int defaultValue) {
		return 0;
	}

	@Override
	public int getAttributeUnsignedIntValue(String namespace, String attribute, int defaultValue) {
		return 0;
	}

	@Override
	public float getAttributeFloatValue(String namespace, String attribute, float defaultValue) {
		return 0;
	}

	@Override
	public int getAttributeListValue(int index, @NonNull String[] options, int defaultValue) {
		return 0;
	}

	@Override
	public boolean getAttributeBooleanValue(int index, boolean defaultValue) {
		return false;
	}

	@Override
	public int getAttributeResourceValue(int index, int defaultValue) {
		return 0;
	}

	@Override
	public int getAttributeIntValue(int index, int defaultValue) {
		return 0;
	}

	@Override
	public int getAttributeUnsignedIntValue(int index, int defaultValue) {
		return 0;
	}

	@Override
	public float getAttributeFloatValue(int index, float defaultValue) {
		return 0;
	}

	@Nullable
	@Override
	public String getIdAttribute() {
		return null;
	}

	@Nullable
	@Override
	public String getClassAttribute() {
		return null;
	}

	/**
	 * Also ignores defaultValue and returns 0.
	 */
	@Override
	public int getIdAttributeResourceValue(int defaultValue) {
		return 0;
	}

	@Override
	public int getStyleAttribute() {
		return 0;
	}
}
