/*
 * Wraps a byte array, with field and file names, as a PayloadFile. It gives the raw bytes as a
 * stream and a gzipped copy through toPart.
 */
package crashreport;

import v2.b0_2.d_2.b_2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

public class CompressedPayload implements PayloadFile{
    public final byte[] bytes;
    public final String fileName;
    public final String fieldName;

    public CompressedPayload(String fieldName, String fileName, byte[] bytes) {
        this.fieldName = fieldName;
        this.fileName = fileName;
        this.bytes = bytes;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public InputStream getStream() {
        // Null bytes and an empty array both give a null stream, not an empty one.
        return isEmpty()? null: new ByteArrayInputStream(bytes);
    }

    @Override
    public b_2 toPart() {
        byte[] src = gzip();
        // Only fieldName is passed to the builder, and a null gzip result gives a null part.
        return src==null?null:b_2.a().b(src).c(fieldName).a();
    }

    public final boolean isEmpty(){
        return bytes==null||bytes.length==0;
    }

    public final byte[] gzip(){
        if(isEmpty()){
            return null;
        }
        byte[] result;
        try(ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
            GZIPOutputStream gzipOutputStream=new GZIPOutputStream(byteArrayOutputStream)){
            gzipOutputStream.write(bytes);
            // finish writes the gzip trailer before the buffer is read; without it, toByteArray
            // could miss the end of the compressed data.
            gzipOutputStream.finish();
            result=byteArrayOutputStream.toByteArray();
        }catch(IOException e){
            result=null;
        }
        return result;
    }
}
