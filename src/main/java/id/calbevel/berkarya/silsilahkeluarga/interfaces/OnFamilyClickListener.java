/*
 * Single-method callback through which the tree view passes a tapped member out.
 */
package id.calbevel.berkarya.silsilahkeluarga.interfaces;

import id.calbevel.berkarya.silsilahkeluarga.model.FamilyBean;

/**
 * Told by NewFamilyTreeView which member's node was tapped.
 */
public interface OnFamilyClickListener {
    void onFamilySelect(FamilyBean family);
}
