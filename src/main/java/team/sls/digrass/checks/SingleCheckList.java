/*
 * Wraps one cheque as a one-element list, keeping the manager and the cheque as fields.
 */
package team.sls.digrass.checks;

import java.util.ArrayList;

class SingleCheckList extends ArrayList<Check> {

    final CheckManager manager;
    final Check check;

    SingleCheckList(CheckManager manager, Check check) {
        super();
        this.manager = manager;
        this.check = check;
        add(check);
    }
}
