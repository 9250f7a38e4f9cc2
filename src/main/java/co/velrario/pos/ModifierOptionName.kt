package co.velrario.pos

import co.velrario.pos.data.MenuModifierOptionDto

/**
 * Selector that yields a menu modifier option's name as a CharSequence.
 */
private object ModifierOptionName : (MenuModifierOptionDto) -> CharSequence {
    override fun invoke(option: MenuModifierOptionDto): CharSequence = option.name
}
