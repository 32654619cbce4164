/*
 * Holds one question with the answer recorded for it, as a mutable bean, and a nested enum that
 * gives each named question a fixed int number. Every field starts non-null, the keys at zero and
 * the texts empty, so a fresh instance can be read or printed without null checks.
 */
package gov.va.med.br.reporting.model;

public class Question {
    /**
     * The numbers come from the constructor argument, not from position, so a new constant needs
     * its own explicit number; here they run 1 through 37 in declaration order.
     */
    public static enum Question_Keys {
        Auto_Grant(1),
        Blind_Rehab_Training(2),
        Champus(3),
        Champva(4),
        Clothing_Allowance(5),
        Education(6),
        Fee_Basis(7),
        Hisa(8),
        Insurance_Sdvi(9),
        Insurance_Waive_Premium(10),
        Prosthetics(11),
        Sah2101a(12),
        Sah2101b(13),
        Va_Vocational_Rehab(14),
        Vist_Annual_Review(15),
        Id_Card(16),
        Blind_Vet_Association(17),
        Commissary_And_Exchange(18),
        National_Consumer_Groups(19),
        Free_Postage(20),
        Phone_Directory_Assist(21),
        Dog_Guide_Training(22),
        Hadley_School(23),
        Handicap_Parking_Placard(24),
        Income_Tax_Deduction(25),
        National_Parks_Permit(26),
        Radio_Reading_Service(27),
        Recording_For_The_Blind(28),
        Social_Security(29),
        Talking_Books(30),
        Voting_Rights(31),
        Audible_Device_Training(32),
        Hunting_Fishing_License(33),
        Local_Agency_For_The_Blind(34),
        Property_Tax_Exemption(35),
        State_Blind_Services(36),
        Transit_Pass(37);

        /**
         * Assigned only by the constructor; there is no setter, so a constant's number stays
         * fixed.
         */
        private int value;

        Question_Keys(int value) {
            this.value = value;
        }

        /**
         * Returns the number given at construction, not the ordinal: Auto_Grant gives 1 while its
         * ordinal is 0, and Transit_Pass gives 37.
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * Stays 0 until set; setQuestionKey accepts any int, so a value matching no Question_Keys
     * number is stored without complaint.
     */
    private int questionKey = 0;
    private String questionText = "";
    /**
     * Both answer keys are long, wider than the int question key, and stay 0 until set.
     */
    private long answerKey = 0;
    private long answerValidCodeKey = 0;
    private String answerText = "";

    public int getQuestionKey() {
        return questionKey;
    }

    public void setQuestionKey(int questionKey) {
        this.questionKey = questionKey;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public long getAnswerKey() {
        return answerKey;
    }

    public void setAnswerKey(long answerKey) {
        this.answerKey = answerKey;
    }

    public long getAnswerValidCodeKey() {
        return answerValidCodeKey;
    }

    public void setAnswerValidCodeKey(long answerValidCodeKey) {
        this.answerValidCodeKey = answerValidCodeKey;
    }

    public String getAnswerText() {
        return answerText;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }
}
