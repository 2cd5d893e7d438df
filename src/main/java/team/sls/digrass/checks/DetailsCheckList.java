/*
 * A list that starts with exactly one check and keeps that check and its owning details fragment.
 */
package team.sls.digrass.checks;

import java.util.ArrayList;

class DetailsCheckList extends ArrayList<Check> {
    final CheckDetailsFragment owner;
    final Check item;

    DetailsCheckList(CheckDetailsFragment owner, Check check) {
        this.owner = owner;
        this.item = check;
        add(item);
    }
}
