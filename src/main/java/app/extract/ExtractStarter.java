/*
 * Runs a whole text extraction on the calling thread as soon as it is constructed.
 */
package app.extract;

class ExtractStarter {

	final TextExtractor extractor;

	public ExtractStarter(TextExtractor extractor) {
		this.extractor = extractor;
		this.extractor.writeText();
	}
}
