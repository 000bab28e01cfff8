/*
 * Interface giving an id and an AsyncLoader worker.
 */
package app.fileio;

public interface LoadHandle
{
	public long getId();
	public AsyncLoader getWorker();
}
