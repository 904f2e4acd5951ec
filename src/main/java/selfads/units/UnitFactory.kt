/*
 * parse only trims the id; the kind passes through unchecked.
 */
package selfads.units

/**
 * A house-ad unit: its id and kind (1 interstitial, 2 banner).
 */
class AdUnit(val id: String, val kind: Int)

class UnitFactory {
    fun parse(unit: String, kind: Int): AdUnit = AdUnit(unit.trim(), kind)
}
