/*
 * Checks PinyinConverter's whole spellings, per-character initials and first-letter index keys.
 */
package app.util2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Spellings and index letters of the city list, and the contacts' sort keys. */
@RunWith(RobolectricTestRunner.class)
public class PinyinConverterTest {

    @Test
    public void citiesGetSpellingsAndIndexLetters() {
        assertEquals("BEIJING", PinyinConverter.toSpell("北京"));
        // There is one upper-case initial per character, so a three-character name gives three
        // letters.
        assertEquals("BJS", PinyinConverter.toLetter("北京市"));
        assertEquals("typed letters search like initials", "BJ", PinyinConverter.toLetter("bj"));
        assertEquals("place-name reading of 重", "C", PinyinConverter.toFirstLetter("重庆"));
        // Text that does not start with a letter is indexed under "#".
        assertEquals("#", PinyinConverter.toFirstLetter("123"));
        assertEquals("zhangsan", PinyinConverter.toPinyin("张三"));
    }
}
