/*
 * Byte offsets and sizes for reading the ZIP records: the local file header (LOC), the central
 * directory entry (CEN), the end-of-central-directory record (END) and the data descriptor (EXT).
 * Each SIG is a record signature and each HDR is a fixed record length. The other values are
 * offsets from the start of their record, so a field is read at recordStart plus its constant. For
 * example, a central entry's name begins CENHDR (46) bytes in, and its length is stored at CENNAM.
 */
package lordatix.filexpert.baidu.Compressor;

/**
 * Package-private, so only the Compressor package can use these constants.
 */
interface ZipConstants {
	int LOCSIZ = 18; // size of compressed data

	long EXTSIG = 0x8074b50L; // "PK\007\008"

	int CENOFF = 42; // offset of local header

	long ENDSIG = 0x6054b50L; // "PK\005\006"

	int LOCCRC = 14; // crc-32

	int ENDTOT = 10; // total number of entries

	int CENHOW = 10; // compression method

	int CENVER = 6; // version needed to extract

	int CENCRC = 16; // crc-32

	int CENNAM = 28; // filename length

	int CENFLG = 8; // encrypt, decrypt flags

	int ENDSIZ = 12; // central directory size

	int EXTSIZ = 8; // csize

	int EXTCRC = 4; // crc-32

	int ENDHDR = 22; // END header size

	long LOCSIG = 0x4034b50L; // "PK\003\004"

	int EXTLEN = 12; // uncompressed size

	int LOCFLG = 6; // encrypt, decrypt flags

	int LOCTIM = 10; // file mod time

	int CENATX = 38; // external file attributes

	int CENEXT = 30; // extra field length

	int ENDSUB = 8; // number of entries on this disk

	int CENATT = 36; // internal file attributes

	int LOCVER = 4; // version needed to extract

	long CENSIG = 0x2014b50L; // "PK\001\002"

	int ENDOFF = 16; // offset of first CEN header

	int EXTHDR = 16; // EXT header size

	/**
	 * END is the last block in the .ZIP file.
	 */
	int ENDCOM = 20; // size of zip file comment

	int CENSIZ = 20; // compressed size

	int LOCLEN = 22; // uncompressed size

	int CENTIM = 12; // file mod time

	int CENVEM = 4; // version made by

	int LOCNAM = 26; // filename length

	int LOCEXT = 28; // extra field length

	int CENLEN = 24; // uncompressed size

	int CENCOM = 32; // comment length

	int CENDSK = 34; // starting disk number

	int CENHDR = 46; // CEN header size

	int LOCHDR = 30; // LOC header size

	int LOCHOW = 8; // compression method
}
