/*
 * Serves strings from one loaded byte table: a big-endian string count at bytes 4 to 7, then count
 * 4-byte offsets, then string data that the offsets index relative to its start. load must run
 * first. Lookups decode an entry through TextLayout.decodeUtf and never throw for a bad index or
 * undecodable data, returning marker text instead. The replace helpers substitute text within a
 * looked-up entry, and getStringAppended adds a suffix.
 */
package unnamed;

public final class StringTable
{
    private static int count = 0;
    private static int tableStart = 0;
    private static int textStart = 0;
    private static byte[] data;

    public static final void load(byte[] bytes)
    {
        data = bytes;
        // Bytes 0 to 3 are not read here. E.g. count 3 gives tableStart 8 and textStart 8 + 3*4 =
        // 20, so a stored offset of 5 points at byte 25.
        count = ((bytes[4] & 0xff) << 24) + ((bytes[5] & 0xff) << 16) + ((bytes[6] & 0xff) << 8) + (bytes[7] & 0xff);
        tableStart = 8;
        textStart = 8 + (count << 2);
    }

    public static final String getString(int index)
    {
        return new String(getChars(index));
    }

    public static final String getStringReplaced(int index, String oldStr, char[] replacement)
    {
        return new String(replaceAll(getChars(index), oldStr.toCharArray(), replacement));
    }

    public static final String getStringReplaced(int index, String oldStr, String newStr)
    {
        return getStringReplaced(index, oldStr, newStr.toCharArray());
    }

    public static final char[] getStringReplacedIfSet(int index, String oldStr, String newStr)
    {
        // A null newStr returns the entry unchanged.
        char[] result = getChars(index);
        if (newStr != null)
        {
            result = replaceAll(result, oldStr.toCharArray(), newStr.toCharArray());
        }
        return result;
    }

    public static final char[] getStringAppended(int index, String suffix)
    {
        // The suffix fills the last suffixLen slots of the array decodeUtf returns, which is given
        // suffixLen as its third argument; a null suffix counts as length 0.
        int suffixLen = (suffix == null) ? 0 : suffix.length();
        int cnt = count;
        byte[] bytes = data;
        char[] result;

        if (index >= 0 && index < cnt)
        {
            // the offset table holds a 4-byte big-endian position per string
            int pos = tableStart + (index << 2);
            int strPos = ((bytes[pos++] & 0xff) << 24) +
                         ((bytes[pos++] & 0xff) << 16) +
                         ((bytes[pos++] & 0xff) << 8) +
                         (bytes[pos] & 0xff) +
                         textStart;

            result = TextLayout.decodeUtf(bytes, strPos, suffixLen, true);
            if (result != null)
            {
                int writePos = result.length - suffixLen;
                for (int i = 0; i < suffixLen; i++)
                {
                    result[writePos++] = suffix.charAt(i);
                }
            }
            else
            {
                String errMsg = new StringBuffer().append("** ").append(index).
                    append(" bad UTF").toString();
                result = errMsg.toCharArray();
            }
        }
        else
        {
            String errMsg = new StringBuffer().append("** ").append(index).
                append(" out of range").toString();
            result = errMsg.toCharArray();
        }

        return result;
    }

    public static final char[] getChars(int index)
    {
        int cnt = count;
        byte[] bytes = data;
        char[] result;

        if (index >= 0 && index < cnt)
        {
            int pos = tableStart + (index << 2);
            int strPos = ((bytes[pos++] & 0xff) << 24) +
                         ((bytes[pos++] & 0xff) << 16) +
                         ((bytes[pos++] & 0xff) << 8) +
                         (bytes[pos] & 0xff) +
                         textStart;

            result = TextLayout.decodeUtf(bytes, strPos, 0, true);
            if (result == null)
            {
                String errMsg = new StringBuffer().append("** ").append(index).
                    append(" bad UTF").toString();
                // Errors come back as text such as "** 7 bad UTF" instead of an exception, so
                // callers always receive an array.
                result = errMsg.toCharArray();
            }
        }
        else
        {
            String errMsg = new StringBuffer().append("** ").append(index).
                append(" out of range").toString();
            result = errMsg.toCharArray();
        }

        return result;
    }

    // replaces every occurrence of search in input with replacement
    private static char[] replaceAll(char[] input, char[] search, char[] replacement)
    {
        int matchEnd = -1;
        int matchStart = -1;
        boolean found;
        int writePos = 0;
        int from = 0;
        char[] result = input;
        char[] replaced;

        // Each pass finds the first full match at or after from, splices in replacement and sets
        // from just past the inserted text, so text inside the replacement is never matched again;
        // e.g. "a%sb" with "%s" and "XY" gives "aXYb".
        do
        {
            found = false;
            int remaining;
            for (int i = from; i < result.length && found != true; i++)
            {
                // search[0] is read, so search needs at least one char; a partial match simply
                // moves on to the next start position.
                if (result[i] == search[0])
                {
                    remaining = search.length;
                    matchEnd = matchStart = i;
                    for (int j = 0; j < search.length && matchEnd < result.length && result[matchEnd] == search[j]; j++, matchEnd++)
                    {
                        remaining--;
                        if (remaining == 0)
                        {
                            found = true;
                            // The break skips the matchEnd increment, leaving it on the last
                            // matched char, which is why the new length subtracts matchEnd + 1;
                            // e.g. "xaby" matching "ab" at 1 ends with matchEnd 2, giving 1 +
                            // replacement.length + 1.
                            break;
                        }
                    }
                }
            }
            if (found)
            {
                replaced = new char[matchStart + replacement.length + (result.length - matchEnd - 1)];
                writePos = 0;
                for (int p = 0; p < matchStart; p++)
                {
                    replaced[writePos++] = result[p];
                }

                for (int p = 0; p < replacement.length; p++)
                {
                    replaced[writePos++] = replacement[p];
                }
                from = writePos;

                for (int p = matchEnd + 1; p < result.length; p++)
                {
                    replaced[writePos++] = result[p];
                }
                result = replaced;
            }
        } while (found);
        // The last built array is returned, or the input array itself when nothing matched.
        return result;
    }
}
