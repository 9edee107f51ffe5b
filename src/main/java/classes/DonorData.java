/*
 * Immutable holder for one donor record: an id, name, age, blood class and date, all set once by
 * the constructor and only read back through getters.
 */
package classes;

import java.sql.Date;

public class DonorData {

    private final int id;
    private final String name;
    private final int age;
    private final String bloodClass;
    /**
     * A java.sql.Date, so it carries only a calendar day, matching a SQL DATE column.
     */
    private final Date date;

    public DonorData(int id, String name, int age, String bloodClass, Date date) {
        this.id = id;
        this.name = name;
        this.age = age;
        this.bloodClass = bloodClass;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getAge() {
        return age;
    }

    public String getBloodClass() {
        return bloodClass;
    }

    public Date getDate() {
        return date;
    }
}
