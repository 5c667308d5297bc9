package unnamed;

public final class StringTable
{
    private static int count = 0;
    private static int offset = 0;
    private static int baseOffset = 0;
    private static byte[] data;

    public static final void load(byte[] bytes)
    {
        data = bytes;
        count = ((bytes[4] & 0xff) << 24) + ((bytes[5] & 0xff) << 16) + ((bytes[6] & 0xff) << 8) + (bytes[7] & 0xff);
        offset = 8;
        baseOffset = 8 + (count << 2);
    }

    public static final String getString(int index)
    {
        char[] chars = getChars(index);
        String str = new String(chars);
        return str;
    }

    public static final String getStringReplaced(int index, String oldStr, char[] replacement)
    {
        char[] base = getChars(index);
        char[] result = replaceAll(base, oldStr.toCharArray(), replacement);
        String str = new String(result);
        return str;
    }

    public static final String getStringReplaced(int index, String oldStr, String newStr)
    {
        return getStringReplaced(index, oldStr, newStr.toCharArray());
    }

    public static final char[] getStringReplacedIfSet(int index, String oldStr, String newStr)
    {
        char[] result = getChars(index);
        if (newStr != null)
        {
            result = replaceAll(result, oldStr.toCharArray(), newStr.toCharArray());
        }
        return result;
    }

    public static final char[] getStringAppended(int index, String suffix)
    {
        int suffixLen = (suffix == null) ? 0 : suffix.length();
        int cnt = count;
        byte[] bytes = data;
        char[] result;

        if (index >= 0 && index < cnt)
        {
            // the offset table holds a 4-byte big-endian position per string
            int pos = offset + (index << 2);
            int strPos = ((bytes[pos++] & 0xff) << 24) +
                         ((bytes[pos++] & 0xff) << 16) +
                         ((bytes[pos++] & 0xff) << 8) +
                         (bytes[pos] & 0xff) +
                         baseOffset;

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
            int pos = offset + (index << 2);
            int strPos = ((bytes[pos++] & 0xff) << 24) +
                         ((bytes[pos++] & 0xff) << 16) +
                         ((bytes[pos++] & 0xff) << 8) +
                         (bytes[pos] & 0xff) +
                         baseOffset;

            result = TextLayout.decodeUtf(bytes, strPos, 0, true);
            if (result == null)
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

    // replaces every occurrence of search in input with replacement
    private static char[] replaceAll(char[] input, char[] search, char[] replacement)
    {
        int posInput = -1;
        int posSearch = -1;
        boolean doit;
        int idxInput = 0;
        int from = 0;
        char[] result = input;
        char[] tempResult;

        do
        {
            doit = false;
            int nn;
            for (int i = from; i < result.length && doit != true; i++)
            {
                if (result[i] == search[0])
                {
                    nn = search.length;
                    posInput = posSearch = i;
                    for (int j = 0; j < search.length && posInput < result.length && result[posInput] == search[j]; j++, posInput++)
                    {
                        nn--;
                        if (nn == 0)
                        {
                            doit = true;
                            break;
                        }
                    }
                }
            }
            if (doit)
            {
                tempResult = new char[posSearch + replacement.length + (result.length - posInput - 1)];
                idxInput = 0;
                for (int p = 0; p < posSearch; p++)
                {
                    tempResult[idxInput++] = result[p];
                }

                for (int p = 0; p < replacement.length; p++)
                {
                    tempResult[idxInput++] = replacement[p];
                }
                from = idxInput;

                for (int p = posInput + 1; p < result.length; p++)
                {
                    tempResult[idxInput++] = result[p];
                }
                result = tempResult;
            }
        } while (doit);
        return result;
    }
}
