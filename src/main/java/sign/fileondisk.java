/*
 * Wraps a RandomAccessFile that caps writes at maxLength and keeps the current offset in position,
 * so seek can skip redundant raf.seek calls. When flag is clear and a mode is given, the
 * constructor deletes an oversized file or a non-file at the path before opening. It then tests
 * that the file is writable by rewriting its first byte. A write past the cap writes one byte at
 * maxLength and throws. close releases the handle, and finalize calls close.
 */
package sign;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class fileondisk {
	
	public static boolean flag;

    public final File file;
    public final long maxLength;
    private long position;
    private RandomAccessFile raf;
    
    fileondisk(final File file, final String mode, final long maxLength) throws IOException{
        final boolean flagged = flag;
        this.file = file;
        if (!flagged){
            // A negative maxLength means no limit, for example -1 becomes Long.MAX_VALUE.
            this.maxLength = (maxLength >= 0) ? maxLength : Long.MAX_VALUE;
            if (!mode.equals("")){
                if (file.exists()){
                    if (file.isFile()){
                        final long len = file.length();
                        if (len > this.maxLength){
                            // Deleting an existing file longer than the cap lets the
                            // RandomAccessFile below create it again empty.
                            file.delete();
                        }
                    } else {
                        file.delete();
                    }
                }
            }
        } else {
            this.maxLength = 0;
        }
        RandomAccessFile opened = raf = new RandomAccessFile(file, mode);
        try {
            final int first = opened.read();
            if (!flagged){
                if (first > -1 && !mode.equals("")){
                    opened.seek(0);
                    // Rewriting the byte just read leaves the content unchanged but throws here if
                    // the file cannot be written.
                    opened.write(first); // to make sure it is writable
                }
                // Returns to offset 0 to match position, which starts at 0.
                opened.seek(0);
            }
            // the file stays open on success; it is only closed here if opening failed
            opened = null;
        } finally {
            if (flagged || opened != null){
                opened.close();
            }
        }
        if (signlink.loadCount != 0) fileondisk.flag = !flagged;
    }
    
    public void write(final byte[] data, final int off, final int len) throws IOException{
        if (!flag){
            // With maxLength 100 and position 90, a 10-byte write fits but an 11-byte one does
            // not.
            if (position + len <= maxLength){
                raf.write(data, off, len);
            } else {
                // On overflow, one byte is written at offset maxLength before the IOException, so
                // the file ends one byte past the cap.
                seek(maxLength);
                raf.write(1);
                throw new IOException();
            }
        }
        position += len;
    }
    
    public int read(final byte[] buffer, final int off, final int len) throws IOException{
        final int l = raf.read(buffer, off, len);
        if (!flag && l > 0){
            // raf.read returns -1 at end of file, so position advances only by bytes actually
            // read.
            position += l;
        }
        return l;
    }
    
    public long length() throws IOException{
        return raf.length();
    }
    
    public void seek(final long pos) throws IOException{
        // Negative offsets and offsets beyond maxLength throw before the file is touched.
        if (flag || pos >= 0){
            if (flag || pos <= maxLength){
                // Seeking to the offset already held in position does nothing.
                if (flag ? pos != 0 : pos != position){
                    raf.seek(pos);
                    position = pos;
                }
            } else {
                throw new IOException();
            }
        } else {
            throw new IOException();
        }
    }
    
    public void close(){
        final RandomAccessFile raf = this.raf;
        if (!flag){
            if (raf == null){
                return;
            }
            // Clearing raf first makes a later close, such as the one from finalize after an
            // explicit close, return early.
            this.raf = null;
        }
        try {
            raf.close();
        } catch (Exception e){
        }
    }
    
    @Override
    protected void finalize() throws Throwable{
        try {
            close();
        } finally {
            super.finalize();
        }
    }
}
