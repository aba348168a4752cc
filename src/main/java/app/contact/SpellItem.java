/*
 * Base for list items that carry a spelling string, which SpellComparator uses to order them.
 */
package app.contact;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 用于联系人列表的拼音
 */
public abstract class SpellItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String spell;

    public String getSpell() {
        return spell;
    }

    public void setSpell(String userSpell) {
        this.spell = userSpell;
    }

    public String toString(){
        StringBuilder sb = new StringBuilder();
        // super.toString() here is Object's, so the text ends with the class name and identity
        // hash code.
        sb.append("userSpell=").append(spell).append(";instance=").append(super.toString());
        return sb.toString();
    }

    public static class SpellComparator implements Comparator{

        @Override
        public int compare(Object lhs, Object rhs) {

            return compareSpell((SpellItem)lhs,(SpellItem)rhs);
        }


        /**
         * Uses String.compareTo, which is case-sensitive and orders by character code, so "B"
         * sorts before "a".
         */
        public int compareSpell(SpellItem p1,SpellItem p2){
            String s1 = p1.getSpell();
            String s2 = p2.getSpell();

            return s1.compareTo(s2);
        }
    }

}
