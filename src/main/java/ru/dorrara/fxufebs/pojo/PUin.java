package ru.dorrara.fxufebs.pojo;

import java.io.Serializable;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** The identification of an electronic document: its number, date and author (the UIS of its sender). */
@Getter @Setter @NoArgsConstructor @AllArgsConstructor @EqualsAndHashCode
public class PUin implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Equality compares all three parts, so two identifications are equal only when number, date
     * and author all match.
     */
    private Long EDNo;
    private LocalDate EDDate;
    private String EDAuthor;
}
