/*
 * Holds count fixed-size records of recordSize bytes, read after a one-byte size and a four-byte
 * count; getString decodes one record as UTF-8.
 */
package unnamed;

import java.io.DataInputStream;

public class StringTable
{
    public int recordSize;
    public int count;

    //сырые данные строк
    private byte[] data;

    public StringTable(DataInputStream source)
    {
        //чтение данных в строки
        try
        {
            recordSize = source.readUnsignedByte();
            count = source.readInt();
            data = new byte[recordSize * count];
            source.readFully(data, 0, recordSize * count);
        }
        catch (Exception e) {}
        System.gc();
    }

    public String getString(int index)
    {
        if ((index < 0) || (index >= count))
            return "";

        try
        {
            int length = 0;
            int start = index * recordSize;
            int end;
            // Stops at the first zero byte or the record's end; with recordSize 8, index 2 reads
            // bytes 16 to 23.
            for (end = 0; (end < recordSize) && (data[start] != 0); end++, start++, length++) {}

            return new String(data, index
                    * recordSize, length, "UTF-8");
        }
        catch (Exception e) {}
        return "";
    }

}//таблица строк
