/*
 * Holds one queued copy: source and target paths, the owner, and whether an .eof sibling is
 * processed.
 */
package emo.file.ole;

class OleCopyTask {
	final OleObject owner;
	public String source;
	public String target;
	public boolean deleteEof ;

	OleCopyTask(OleObject owner, String source, String target, boolean deleteEof) {
		this.owner = owner;
		this.source = source;
		this.target = target;
		this.deleteEof = deleteEof;
	}
}
