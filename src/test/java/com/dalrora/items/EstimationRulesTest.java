/*
 * Checks the pricing rules of Estimation without Android: discount, tax by option, subtotal and
 * quantity, the two-decimal rounding of stored totals, the balance due and date formatting. Each
 * test builds its estimation through the helper, so every expected number starts from the 200
 * subtotal.
 */
package com.dalrora.items;

import static org.junit.Assert.assertEquals;

import com.dalrora.domain.Estimation;
import com.dalrora.domain.EstimationItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Locale;

public class EstimationRulesTest {

    /** Items 100 x 1 and 50 x 2 (subtotal 200), with the given discount. */
    private static Estimation estimation(String discountType, double discountValue) {
        ArrayList<EstimationItem> items = new ArrayList<>();
        items.add(new EstimationItem(1, "A", 1, 100));
        items.add(new EstimationItem(2, "B", 2, 50));
        Estimation e = new Estimation();
        e.setEstimationItems(items);
        // A percentage discount is taken of the 200 subtotal set above, so a rate of 10 gives 20.
        e.updateDiscount(discountType, discountValue);
        return e;
    }

    @Test
    public void taxFollowsOption() {
        Estimation e = estimation("Discount Percentage(%)", 10);
        // Tax on total is charged after the discount, (200 - 20) x 18% = 32.4, while per item it
        // is 18% of the undiscounted 200, giving 36.
        assertEquals(32.4, e.getTaxValue(Estimation.TAX_ON_TOTAL, 18), 1e-9);
        assertEquals(36, e.getTaxValue(Estimation.TAX_PER_ITEM, 18), 1e-9);
        // No tax, a null option and an unknown option string all give zero.
        assertEquals(0, e.getTaxValue(Estimation.TAX_NONE, 18), 0);
        assertEquals(0, e.getTaxValue(null, 18), 0);
        assertEquals(0, e.getTaxValue("9", 18), 0);
        // With a flat 30 and a 100% rate, tax on total is 200 - 30 = 170, so the flat amount is
        // subtracted before taxing.
        assertEquals(170, estimation("Flat Amount", 30).getTaxValue(Estimation.TAX_ON_TOTAL, 100), 1e-9);
    }

    @Test
    public void discountIsPercentageOfSubtotalOrFlat() {
        assertEquals(20, estimation("Discount Percentage(%)", 10).calculateDiscountAmount(), 1e-9);
        assertEquals(25, estimation("Flat Amount", 25).calculateDiscountAmount(), 1e-9);
        // A flat amount larger than the subtotal is returned in full, not capped at 200.
        assertEquals(250, estimation("Flat Amount", 250).calculateDiscountAmount(), 1e-9);
        assertEquals(0, estimation("None", 10).calculateDiscountAmount(), 0);
        assertEquals(0, estimation(null, 10).calculateDiscountAmount(), 0);
        Estimation e = estimation("Flat Amount", 5);
        // A later update replaces the earlier flat discount: 50% of 200 = 100.
        e.updateDiscount("Discount Percentage(%)", 50);
        assertEquals(100, e.calculateDiscountAmount(), 1e-9);
    }

    @Test
    public void totalsQuantityAndBalanceDue() {
        Estimation e = estimation(null, 0);
        // The second item becomes 2.5 x 50, so the subtotal is 100 + 125 = 225 and the quantity 1
        // + 2.5 = 3.5, returned as a string.
        e.getEstimationItems().get(1).setQuantity(2.5);
        assertEquals(225, e.getSubTotalPrice(), 1e-9);
        assertEquals(225, e.calculateSubTotal(), 1e-9);
        assertEquals("3.5", e.getTotalQuantity());
        e.setFinalTotal(1000.456);
        e.setAdvanceCharge(300);
        e.setReturnCharge(50);
        // The final total reads back rounded to two decimals, yet the computed balance due works
        // from the unrounded 1000.456: 1000.456 - 300 - 50 = 650.456.
        assertEquals(1000.46, e.getFinalTotal(), 1e-9);
        assertEquals(650.456, e.getCalculatedBalanceDue(), 1e-9);
        e.setBalanceDue(e.getCalculatedBalanceDue());
        assertEquals(650.46, e.getBalanceDue(), 1e-9);
        // With an advance set, the group total is the balance due; at zero advance it falls back
        // to the final total even though the 50 return is still set.
        assertEquals(650.46, e.getGroupTotal(), 1e-9);
        e.setAdvanceCharge(0);
        assertEquals(1000.46, e.getGroupTotal(), 1e-9);
    }

    @Test
    public void roundsAndFormatsDatesInAnyLocale() {
        Locale before = Locale.getDefault();
        // A German default locale shows that rounding and date parsing don't depend on the local
        // decimal comma or month names; the old default is restored in finally so later tests are
        // unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            Estimation e = estimation(null, 0);
            e.setFinalTotal(10.456);
            e.setBalanceDue(2.5);
            assertEquals(10.46, e.getFinalTotal(), 1e-9);
            assertEquals(2.5, e.getBalanceDue(), 1e-9);
            // The leading weekday part is skipped and 05-01-2026 is read as day-month-year, so the
            // month is January, named in the default locale.
            e.setDateCreated("Mo., 05-01-2026");
            assertEquals("Januar 2026", e.getFormattedMonth());
            e.setDateCreated("05-01-2026");
            assertEquals("2026", e.getFormattedYear());
        } finally {
            Locale.setDefault(before);
        }
    }
}
