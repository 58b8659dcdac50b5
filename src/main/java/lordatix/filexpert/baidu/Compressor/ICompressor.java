/*
 * An interface in the compressor package that declares no methods.
 */
package lordatix.filexpert.baidu.Compressor;

public interface ICompressor {
}
