package app.clip.paste;

/**
 * 粘贴处理中止时抛出的异常。
 */
class PasteAbortException extends RuntimeException
{

}
