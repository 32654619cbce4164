-- Seed data of the Blind Rehabilitation database, run by DBFactory after schema.sql. Institutions
-- are those of the SDS stand-in (stubs sds/institutions.txt), staff are the VistA stand-in users
-- (stubs standin/vista.txt, by DUZ), patients are its ZZTEST patients. Dates are relative to today.

INSERT INTO VISN VALUES (19, 'VISN 19: ROCKY MOUNTAIN NETWORK'), (10, 'VISN 10: VA HEALTHCARE SYSTEM OF OHIO');
INSERT INTO INSTITUTION VALUES (5001, '442', 'CHEYENNE VAMC', 19, 'WY', 'CHEYENNE'),
    (5002, '442GC', 'FORT COLLINS CBOC', 19, 'CO', 'FORT COLLINS'), (5003, '552', 'DAYTON VAMC', 10, 'OH', 'DAYTON');

INSERT INTO VALID_CODES (VALID_CODE_KEY, CODE_TYPE, CODE, DESCRIPTION, ACTIVE_YN) VALUES
    (1, 'service_area', 'BRC', 'BRC', 'Y'), (2, 'service_area', 'BROS', 'BROS', 'Y'),
    (3, 'service_area', 'VIST', 'VIST', 'Y'), (5, 'service_area', 'OTHER', 'OTHER', 'Y'),
    (11, 'agency_type', 'VA', 'VA', 'Y'), (12, 'agency_type', 'STATE', 'State Agency', 'Y'),
    (13, 'agency_type', 'PRIVATE', 'Private Agency', 'Y'),
    (21, 'marital_status', 'M', 'MARRIED', 'Y'), (22, 'marital_status', 'S', 'NEVER MARRIED', 'Y'),
    (23, 'marital_status', 'A', 'SEPARATED', 'Y'), (24, 'marital_status', 'D', 'DIVORCED', 'Y'),
    (25, 'marital_status', 'W', 'WIDOWED', 'Y'), (26, 'marital_status', 'U', 'UNKNOWN', 'Y'),
    (31, 'patient_status_change_reason', 'RELOCATION', 'Relocation', 'Y'),
    (32, 'patient_status_change_reason', 'NO_LONGER_BLIND', 'No Longer Blind', 'Y'),
    (33, 'patient_status_change_reason', 'UNABLE_TO_LOCATE', 'Unable to Locate', 'Y'),
    (34, 'patient_status_change_reason', 'DECEASED', 'Deceased', 'Y'),
    (35, 'patient_status_change_reason', 'NOT_ELIG_VA_HEALTH', 'Not Eligible for VA Health Care', 'Y'),
    (41, 'referral_status_change_reason', 'CANNOT_CONTACT', 'Cannot Contact', 'Y'),
    (42, 'referral_status_change_reason', 'DECEASED', 'Deceased', 'Y'),
    (43, 'referral_status_change_reason', 'INCOMPLETE_APP', 'Incomplete Application', 'Y'),
    (44, 'referral_status_change_reason', 'MEDICAL_UNSTABLE', 'Medically Unstable', 'Y'),
    (45, 'referral_status_change_reason', 'NOT_ELIGIBLE_VA_CARE', 'Not Eligible for VA Care', 'Y'),
    (46, 'referral_status_change_reason', 'PERSONAL_STATUS', 'Personal Status', 'Y'),
    (47, 'referral_status_change_reason', 'PSYCHOLOGICAL_STATUS', 'Psychological Status', 'Y'),
    (48, 'referral_status_change_reason', 'REFERRED_TO_BROS', 'Referred to BROS', 'Y'),
    (49, 'referral_status_change_reason', 'REFERRED_TO_VIST', 'Referred to VIST', 'Y'),
    (50, 'referral_status_change_reason', 'THREE_STRIKE_RULE', 'Three Strike Rule', 'Y'),
    (51, 'referral_status_change_reason', 'VISUAL_STATUS', 'Visual Status', 'Y'),
    (61, 'referral_special_consideration', 'POLYTRAUMA', 'Polytrauma', 'Y'),
    (62, 'referral_special_consideration', 'OEF_OIF', 'OEF/OIF/OND', 'Y'),
    (63, 'referral_special_consideration', 'HEARING', 'Hearing Loss', 'Y'),
    (64, 'referral_special_consideration', 'WHEELCHAIR', 'Wheelchair', 'Y'),
    (71, 'vist_eligibility', 'YES_VISUALLY_IMP', 'Yes - Legally Blind', 'Y'),
    (72, 'vist_eligibility', 'NO_NOT_LEGALLY_VISUALLY_IMP', 'No - Not Legally Blind', 'Y'),
    (73, 'vist_eligibility', 'NO_OTHER_VISUALLY_IMP', 'No - Other', 'Y'),
    (74, 'vist_eligibility', 'NO_REVIEWED_VISUALLY_IMP', 'No - Reviewed', 'Y'),
    (81, 'referral_source', 'DOD', 'DOD', 'Y'), (82, 'referral_source', 'STATE_AGENCY', 'State Agency', 'Y'),
    (83, 'referral_source', 'OTHER', 'Other', 'Y'), (84, 'referral_source', 'VA_EYE_CLINIC', 'VA Eye Clinic', 'Y'),
    (85, 'referral_source', 'VA_STAFF', 'VA Staff', 'Y'), (86, 'referral_source', 'FAMILY_FRIEND', 'Family/Friend', 'Y'),
    (87, 'referral_source', 'NOT_KNOWN', 'Not Known', 'Y'),
    (88, 'referral_source', 'TRANSFER_FROM_ANOTHER_VIST', 'Transfer from Another VIST', 'Y'),
    (89, 'referral_source', 'VETERANS_SERVICE_ORGANIZATION', 'Veterans Service Organization', 'Y'),
    (90, 'referral_source', 'COMMUNITY_AGENCY', 'Community Agency', 'Y'), (91, 'referral_source', 'SELF', 'Self', 'Y'),
    (92, 'referral_source', 'VBA_STAFF', 'VBA Staff', 'Y'),
    (93, 'referral_source', 'NON_VA_EYE_CLINIC', 'Non-VA Eye Clinic', 'Y'),
    (94, 'referral_source', 'VBA_PRINTOUT', 'VBA Printout', 'Y'),
    (101, 'major_activity', 'VOL_WORK_10HRS_WK', 'Volunteer Work 10+ Hours a Week', 'Y'),
    (102, 'major_activity', 'NO_WELL_DEFINED_ACT', 'No Well-Defined Activity', 'Y'),
    (103, 'major_activity', 'EMP_FOR_PAY', 'Employed for Pay', 'Y'),
    (104, 'major_activity', 'RETIRED_APPROP_ACT', 'Retired with Appropriate Activity', 'Y'),
    (105, 'major_activity', 'TOO_ILL_TOO_DISABLED', 'Too Ill or Disabled', 'Y'),
    (106, 'major_activity', 'NOT_KNOWN', 'Not Known', 'Y'),
    (107, 'major_activity', 'EMG_IN_TRN_SCHOOL', 'In Training or School', 'Y'),
    (111, 'visual_acuity', 'THIRTY_BETTER', '20/30 OR BETTER', 'Y'),
    (112, 'visual_acuity', 'TWENTY_BY_40', '20/40 - 20/60', 'Y'),
    (113, 'visual_acuity', 'TWENTY_BY_70', '20/70 - 20/160', 'Y'),
    (114, 'visual_acuity', 'SIX_BY_200', '20/200 - 6/200', 'Y'),
    (115, 'visual_acuity', 'ONE_BY_200', '5/200 - 1/200', 'Y'),
    (116, 'visual_acuity', 'HAND_MOTION', 'HAND MOTION / LIGHT PERCEPTION', 'Y'),
    (117, 'visual_acuity', 'NO_LIGHT', 'NO LIGHT PERCEPTION', 'Y'),
    (118, 'visual_acuity', 'LEGALLY_BLIND_FIELD', 'LEGALLY BLIND BY FIELD RESTRICTION', 'Y'),
    (119, 'visual_acuity', 'UNKNOWN', 'UNKNOWN', 'Y'),
    (121, 'visual_field', 'FIVE_DEGREES', '5 DEGREES OR LESS', 'Y'),
    (122, 'visual_field', 'SIX_TO20_DEGREES', '6 - 20 DEGREES', 'Y'),
    (123, 'visual_field', 'DEG_OVER_20', '> 20 DEGREES', 'Y'),
    (124, 'visual_field', 'DEG_21_30', '21 - 30 DEGREES', 'Y'),
    (125, 'visual_field', 'MORE_THAN_30', 'MORE THAN 30 DEGREES', 'Y'),
    (126, 'visual_field', 'NOT_APPLICABLE', 'NOT APPLICABLE', 'Y'), (127, 'visual_field', 'UNKNOWN', 'UNKNOWN', 'Y'),
    (131, 'icd_blindness_primary_code', '369.4', '369.4 LEGAL BLINDNESS AS DEFINED IN USA', 'Y'),
    (132, 'icd_blindness_primary_code', 'H54.0', 'H54.0 BLINDNESS, BOTH EYES', 'Y'),
    (133, 'icd_blindness_primary_code', 'H54.2', 'H54.2 LOW VISION, BOTH EYES', 'Y'),
    (141, 'vision_loss', 'DIABETIC_RETINOPATHY', 'Diabetic Retinopathy', 'Y'),
    (142, 'vision_loss', 'MACULAR_DEGENERATION', 'Macular Degeneration', 'Y'),
    (143, 'vision_loss', 'RETINAL_DETACHMENT', 'Retinal Detachment', 'Y'),
    (144, 'vision_loss', 'OPTIC_ATROPHY', 'Optic Atrophy', 'Y'),
    (145, 'vision_loss', 'HISTOPLASMOSIS', 'Histoplasmosis', 'N'),
    (146, 'vision_loss', 'RETINAL_VASCULAR_OCCLUSION', 'Retinal Vascular Occlusion', 'Y'),
    (147, 'vision_loss', 'CHORIOID_RETINAL', 'Chorioid Retinal', 'N'),
    (148, 'vision_loss', 'CEREBROVASCULAR', 'Cerebrovascular', 'Y'),
    (149, 'vision_loss', 'RETINAL_DISORDER', 'Retinal Disorder', 'Y'),
    (150, 'vision_loss', 'APHAKIA', 'Aphakia', 'N'), (151, 'vision_loss', 'TRAUMA', 'Trauma', 'Y'),
    (152, 'vision_loss', 'CATARACT', 'Cataract', 'Y'), (153, 'vision_loss', 'CORNEAL_DISEASE', 'Corneal Disease', 'Y'),
    (154, 'vision_loss', 'GLAUCOMA', 'Glaucoma', 'Y'), (155, 'vision_loss', 'OPTIC_NERVE', 'Optic Nerve', 'Y'),
    (156, 'vision_loss', 'RETINITIS_PIGMENTOSA', 'Retinitis Pigmentosa', 'Y'),
    (157, 'vision_loss', 'MACULAR_DISEASE', 'Macular Disease', 'Y'), (158, 'vision_loss', 'OTHER', 'Other', 'Y'),
    (159, 'vision_loss', 'HEMANIA_BILATE_FIELD_DEF', 'Hemianopia / Bilateral Field Defect', 'Y'),
    (160, 'vision_loss', 'SOLAR_BURNS', 'Solar Burns', 'N'), (161, 'vision_loss', 'STARGARDTS', 'Stargardts', 'Y'),
    (162, 'vision_loss', 'UNKNOWN', 'Unknown', 'Y'), (163, 'vision_loss', 'NO_DIAGNOSIS', 'No Diagnosis', 'Y'),
    (164, 'vision_loss', 'CHORIORETINITIS', 'Chorioretinitis', 'N'),
    (165, 'vision_loss', 'NOT_APPLICABLE', 'Not Applicable', 'Y'),
    (166, 'vision_loss', 'DIA_RECTINO_PROLIFER', 'Diabetic Retinopathy, Proliferative', 'Y'),
    (167, 'vision_loss', 'DIA_RECTINO_BACK_NONPROLIFER', 'Diabetic Retinopathy, Background/Nonproliferative', 'Y'),
    (168, 'vision_loss', 'MAC_DEGENERATION_DRY', 'Macular Degeneration, Dry', 'Y'),
    (169, 'vision_loss', 'MAC_DEGENERATION_WET', 'Macular Degeneration, Wet', 'Y'),
    (171, 'vist_annual_review_status', 'COMPLETE_STS', 'Complete', 'Y'),
    (172, 'vist_annual_review_status', 'COULD_NOT_CONTACT_STS', 'Could Not Contact', 'Y'),
    (173, 'vist_annual_review_status', 'DECLINED_STS', 'Declined', 'Y'),
    (174, 'vist_annual_review_status', 'NO_SHOW_STS', 'No Show', 'Y'),
    (175, 'vist_annual_review_type', 'COMPONENT_TYPE', 'Component', 'Y'),
    (176, 'vist_annual_review_type', 'FORMAL_TYPE', 'Formal', 'Y'),
    (177, 'vist_annual_review_type', 'NOT_APPLICABLE', 'NOT APPLICABLE', 'Y'),
    (181, 'vist_annual_review_location', 'HOME_LOC', 'Home', 'Y'),
    (182, 'vist_annual_review_location', 'OFFICE_LOC', 'Office', 'Y'),
    (183, 'vist_annual_review_location', 'TELEPHONE_LOC', 'Telephone', 'Y'),
    (184, 'vist_annual_review_location', 'OTHER_LOC', 'Other', 'Y'),
    (185, 'vist_annual_review_location', 'NOT_APPLICABLE', 'Not Applicable', 'Y'),
    (191, 'benefit_answer', 'YES', 'Yes', 'Y'), (192, 'benefit_answer', 'NO', 'No', 'Y'),
    (193, 'benefit_answer', 'NA', 'Not Applicable', 'Y'),
    -- 0: a benefits checklist question not answered yet (BenefitsChecklistDAO stores and joins it)
    (0, 'benefit_answer', 'NONE', 'No answer', 'N'),
    (201, 'education_audience', 'COMMUNITY_AGENCY_BLIND', 'Community Agency for the Blind', 'Y'),
    (202, 'education_audience', 'NON_VA_EYE_CLINIC', 'Non-VA Eye Clinic', 'Y'),
    (203, 'education_audience', 'NURSING_HOME_GROUP', 'Nursing Home Group', 'Y'),
    (204, 'education_audience', 'OTHER', 'Other', 'Y'),
    (205, 'education_audience', 'STATE_AGENCY_BLIND', 'State Agency for the Blind', 'Y'),
    (206, 'education_audience', 'VBA_STAFF', 'VBA Staff', 'Y'), (207, 'education_audience', 'VHA_STAFF', 'VHA Staff', 'Y'),
    (208, 'education_audience', 'VETERANS_SERVICE_ORGANIZATION', 'Veterans Service Organization', 'Y'),
    (211, 'education_type', 'SHORT', 'Short (under 1 hour)', 'Y'),
    (212, 'education_type', 'MEDIUM', 'Medium (1 - 2 hours)', 'Y'),
    (213, 'education_type', 'LONG_TRAINING', 'Long (over 2 hours)', 'Y'),
    (214, 'education_type', 'HALF_DAY', 'Half Day', 'Y'), (215, 'education_type', 'FULL_DAY', 'Full Day', 'Y'),
    (221, 'education_group_size', 'ONE_PERSON', 'One Person', 'Y'),
    (222, 'education_group_size', 'SMALL_GROUP', 'Small Group (2 - 10)', 'Y'),
    (223, 'education_group_size', 'MEDIUM_GROUP', 'Medium Group (11 - 30)', 'Y'),
    (224, 'education_group_size', 'LARGE_GROUP', 'Large Group (over 30)', 'Y');
-- The states of the USA (VALID_CODES 'state': postal abbreviation and name), the choices of the VIST roster by state
INSERT INTO VALID_CODES (VALID_CODE_KEY, CODE_TYPE, CODE, DESCRIPTION, ACTIVE_YN) VALUES
    (1001, 'state', 'AL', 'ALABAMA', 'Y'), (1002, 'state', 'AK', 'ALASKA', 'Y'),
    (1003, 'state', 'AZ', 'ARIZONA', 'Y'), (1004, 'state', 'AR', 'ARKANSAS', 'Y'),
    (1005, 'state', 'CA', 'CALIFORNIA', 'Y'), (1006, 'state', 'CO', 'COLORADO', 'Y'),
    (1007, 'state', 'CT', 'CONNECTICUT', 'Y'), (1008, 'state', 'DE', 'DELAWARE', 'Y'),
    (1009, 'state', 'DC', 'DISTRICT OF COLUMBIA', 'Y'), (1010, 'state', 'FL', 'FLORIDA', 'Y'),
    (1011, 'state', 'GA', 'GEORGIA', 'Y'), (1012, 'state', 'HI', 'HAWAII', 'Y'), (1013, 'state', 'ID', 'IDAHO', 'Y'),
    (1014, 'state', 'IL', 'ILLINOIS', 'Y'), (1015, 'state', 'IN', 'INDIANA', 'Y'),
    (1016, 'state', 'IA', 'IOWA', 'Y'), (1017, 'state', 'KS', 'KANSAS', 'Y'), (1018, 'state', 'KY', 'KENTUCKY', 'Y'),
    (1019, 'state', 'LA', 'LOUISIANA', 'Y'), (1020, 'state', 'ME', 'MAINE', 'Y'),
    (1021, 'state', 'MD', 'MARYLAND', 'Y'), (1022, 'state', 'MA', 'MASSACHUSETTS', 'Y'),
    (1023, 'state', 'MI', 'MICHIGAN', 'Y'), (1024, 'state', 'MN', 'MINNESOTA', 'Y'),
    (1025, 'state', 'MS', 'MISSISSIPPI', 'Y'), (1026, 'state', 'MO', 'MISSOURI', 'Y'),
    (1027, 'state', 'MT', 'MONTANA', 'Y'), (1028, 'state', 'NE', 'NEBRASKA', 'Y'),
    (1029, 'state', 'NV', 'NEVADA', 'Y'), (1030, 'state', 'NH', 'NEW HAMPSHIRE', 'Y'),
    (1031, 'state', 'NJ', 'NEW JERSEY', 'Y'), (1032, 'state', 'NM', 'NEW MEXICO', 'Y'),
    (1033, 'state', 'NY', 'NEW YORK', 'Y'), (1034, 'state', 'NC', 'NORTH CAROLINA', 'Y'),
    (1035, 'state', 'ND', 'NORTH DAKOTA', 'Y'), (1036, 'state', 'OH', 'OHIO', 'Y'),
    (1037, 'state', 'OK', 'OKLAHOMA', 'Y'), (1038, 'state', 'OR', 'OREGON', 'Y'),
    (1039, 'state', 'PA', 'PENNSYLVANIA', 'Y'), (1040, 'state', 'RI', 'RHODE ISLAND', 'Y'),
    (1041, 'state', 'SC', 'SOUTH CAROLINA', 'Y'), (1042, 'state', 'SD', 'SOUTH DAKOTA', 'Y'),
    (1043, 'state', 'TN', 'TENNESSEE', 'Y'), (1044, 'state', 'TX', 'TEXAS', 'Y'), (1045, 'state', 'UT', 'UTAH', 'Y'),
    (1046, 'state', 'VT', 'VERMONT', 'Y'), (1047, 'state', 'VA', 'VIRGINIA', 'Y'),
    (1048, 'state', 'WA', 'WASHINGTON', 'Y'), (1049, 'state', 'WV', 'WEST VIRGINIA', 'Y'),
    (1050, 'state', 'WI', 'WISCONSIN', 'Y'), (1051, 'state', 'WY', 'WYOMING', 'Y');

INSERT INTO PATIENT_TYPE VALUES ('VIS', 'VIST'), ('LV', 'LOW VISION');
INSERT INTO REFERRAL_TYPES VALUES (1, 1, 'BRC Regular'), (2, 1, 'BRC CAT'), (3, 1, 'BRC Dual'), (4, 1, 'BRC Other'),
    (5, 2, 'BROS Follow-up'), (6, 2, 'BROS Local'), (7, 2, 'BROS Polytrauma'), (8, 2, 'BROS Prep'),
    (9, 5, 'Non-VA Blind Center'), (10, 5, 'Non-VA CAT'), (11, 5, 'VA Auditory Device'),
    (12, 5, 'VA Low Vision Clinic'), (13, 5, 'VICTOR'), (14, 5, 'VT'), (15, 5, 'VISOR'), (16, 5, 'VIST Coordinator');

-- Referral status codes for each service area of the referral types: BRC keys 1-13 (a new
-- referral starts with key 1, "Pending"), BROS 21-33, OTHER 41-53
INSERT INTO REFERRAL_STATUS_CODES SELECT a.BASE + s.N, a.AREA, s.DESCRIPTION
    FROM (VALUES (0, 1), (20, 2), (40, 5)) a(BASE, AREA) CROSS JOIN (VALUES (1, 'Pending'), (2, 'In Review'),
    (3, 'Accepted'), (4, 'Waitlist'), (5, 'Offered'), (6, 'Scheduled'), (7, 'Admitted'), (8, 'In Training'),
    (9, 'Discharged'), (10, 'Transferred'), (11, 'Completed'), (12, 'Cancelled'), (13, 'Withdrawn')) s(N, DESCRIPTION);
INSERT INTO REFERRAL_STATUS_TRANSITIONS SELECT f.REFERRAL_STATUS_CODE_KEY, n.REFERRAL_STATUS_CODE_KEY
    FROM REFERRAL_STATUS_CODES f JOIN REFERRAL_STATUS_CODES n ON n.SERVICE_AREA_KEY = f.SERVICE_AREA_KEY
    JOIN (VALUES ('Pending', 'In Review'), ('Pending', 'Accepted'), ('Pending', 'Cancelled'), ('Pending', 'Withdrawn'),
    ('In Review', 'Accepted'), ('In Review', 'Waitlist'), ('In Review', 'Cancelled'), ('In Review', 'Withdrawn'),
    ('Accepted', 'Waitlist'), ('Accepted', 'Offered'), ('Accepted', 'Scheduled'), ('Accepted', 'Cancelled'),
    ('Accepted', 'Withdrawn'), ('Waitlist', 'Offered'), ('Waitlist', 'Cancelled'), ('Waitlist', 'Withdrawn'),
    ('Offered', 'Scheduled'), ('Offered', 'Waitlist'), ('Offered', 'Cancelled'), ('Offered', 'Withdrawn'),
    ('Scheduled', 'Admitted'), ('Scheduled', 'In Training'), ('Scheduled', 'Cancelled'), ('Scheduled', 'Withdrawn'),
    ('Admitted', 'In Training'), ('Admitted', 'Discharged'), ('Admitted', 'Transferred'),
    ('In Training', 'Completed'), ('In Training', 'Discharged'), ('In Training', 'Transferred'),
    ('Discharged', 'Completed')) t(F, N) ON t.F = f.DESCRIPTION AND t.N = n.DESCRIPTION;
INSERT INTO REFERRAL_STATUS_REASONS SELECT sc.REFERRAL_STATUS_CODE_KEY, vc.VALID_CODE_KEY
    FROM REFERRAL_STATUS_CODES sc JOIN VALID_CODES vc ON vc.CODE_TYPE = 'referral_status_change_reason'
    WHERE sc.DESCRIPTION = 'Cancelled' OR (sc.DESCRIPTION = 'Withdrawn' AND vc.CODE <> 'DECEASED');

INSERT INTO BENEFIT_QUESTIONS VALUES (1, 'Auto grant'), (2, 'Blind rehabilitation training'), (3, 'CHAMPUS'),
    (4, 'CHAMPVA'), (5, 'Clothing allowance'), (6, 'Education'), (7, 'Fee basis'), (8, 'HISA grant'),
    (9, 'Insurance (SDVI)'), (10, 'Insurance, waiver of premium'), (11, 'Prosthetics'), (12, 'SAH grant 2101(a)'),
    (13, 'SAH grant 2101(b)'), (14, 'VA vocational rehabilitation'), (15, 'VIST annual review'), (16, 'ID card'),
    (17, 'Blinded Veterans Association'), (18, 'Commissary and exchange'), (19, 'National consumer groups'),
    (20, 'Free postage'), (21, 'Phone directory assistance'), (22, 'Dog guide training'), (23, 'Hadley School'),
    (24, 'Handicap parking placard'), (25, 'Income tax deduction'), (26, 'National parks permit'),
    (27, 'Radio reading service'), (28, 'Recording for the blind'), (29, 'Social Security'), (30, 'Talking books'),
    (31, 'Voting rights'), (32, 'Audible device training'), (33, 'Hunting and fishing license'),
    (34, 'Local agency for the blind'), (35, 'Property tax exemption'), (36, 'State blind services'),
    (37, 'Transit pass');
INSERT INTO BRC_CLINICAL_ASMT_TRAIN_TYPE VALUES (1, 'Orientation and Mobility'), (2, 'Living Skills'),
    (3, 'Manual Skills'), (4, 'Visual Skills'), (5, 'Computer Access Training');
INSERT INTO DIVISIONS VALUES (1, '442', 'CHEYENNE VAMC'), (2, '442GC', 'FORT COLLINS CBOC'), (3, '552', 'DAYTON VAMC');
INSERT INTO CLINICS VALUES (1, '101', 'VIST CLINIC', 1), (2, '102', 'BROS CLINIC', 1), (3, '201', 'BRC CLINIC', 3);
INSERT INTO EVENT_CONFIGURATION VALUES (30, 60, 7, 5);

-- Staff: the internal system user (found by last name SYSTEM) and the VistA stand-in users by DUZ;
-- 10003 (no VistA keys) has neither roles nor institutions
INSERT INTO STAFF (STAFF_KEY, DUZ_CODE, FIRST_NAME, LAST_NAME, STATUS_CODE, FTE_PERCENTAGE, TITLE, VA_TITLE,
    ACTIVATION_DATE, CITY, STATE, CREATED_BY, CREATED_DATE, MODIFIED_BY, MODIFIED_DATE) VALUES
    (1, NULL, 'INTERNAL', 'SYSTEM', 'A', NULL, 'SYSTEM', NULL, DATE '2020-01-01', NULL, NULL, 1, SYSDATE, 1, SYSDATE),
    (2, '10001', 'ONE', 'BRUSER', 'A', '100', 'BLIND REHAB SPECIALIST', 'VIST COORDINATOR', DATE '2020-01-01',
    'CHEYENNE', 'WY', 1, SYSDATE, 1, SYSDATE),
    (3, '10002', 'MULTI', 'BRUSER', 'A', '100', 'BLIND REHAB SPECIALIST', 'BROS', DATE '2020-01-01',
    'CHEYENNE', 'WY', 1, SYSDATE, 1, SYSDATE),
    (4, '10003', 'NOKEY', 'BRUSER', 'A', '50', 'CLERK', NULL, DATE '2021-06-01', 'CHEYENNE', 'WY', 1, SYSDATE, 1, SYSDATE),
    (5, '20001', 'DAYTON', 'BRUSER', 'A', '100', 'BLIND REHAB SPECIALIST', 'BRC INSTRUCTOR', DATE '2020-01-01',
    'DAYTON', 'OH', 1, SYSDATE, 1, SYSDATE);
INSERT INTO ROLES VALUES (1, 'SYSTEM ADMINISTRATOR', 'Y'), (2, 'BLIND REHAB STAFF', 'Y');
-- Menu keys the screens require (SecureBaseBacking subclasses); a role holds them through ROLE_MENUS
INSERT INTO MENU_ITEMS VALUES (1, 'ENTER/EDIT MENU', 'Y'), (2, 'ENTER/EDIT PATIENT', 'Y'),
    (3, 'LOW VISION PATIENT', 'Y'), (4, 'BENEFITS CHECKLIST', 'Y'), (5, 'EYE EXAM', 'Y'), (6, 'VIST ANNUAL REVIEW', 'Y'),
    (7, 'PATIENT STATUS CHANGE', 'Y'), (8, 'CREATE REFERRAL', 'Y'), (9, 'MODIFY REFERRAL BY PATIENT', 'Y'),
    (10, 'LETTERS AND LABELS MENU', 'Y'), (11, 'LETTER MAINTENANCE', 'Y'), (12, 'PRINT REPORTS MENU', 'Y'),
    (13, 'SYSTEM ADMINISTRATION MENU', 'Y');
INSERT INTO ROLE_MENUS SELECT 1, MENU_CODE FROM MENU_ITEMS;
INSERT INTO ROLE_MENUS SELECT 2, MENU_CODE FROM MENU_ITEMS WHERE MENU_CODE <= 12;
INSERT INTO STAFF_ROLES VALUES (2, 1), (2, 2), (3, 2), (5, 2);
INSERT INTO BR_INSTITUTION VALUES (1, 5001, 3, 'Y'), (2, 5001, 2, 'Y'), (3, 5002, 3, 'Y'), (4, 5003, 1, 'Y'),
    (5, 5003, 3, 'Y'), (6, 5003, 5, 'Y'), (7, 5002, 2, 'N');
INSERT INTO STAFF_INSTITUTION VALUES (2, 1), (2, 2), (3, 1), (3, 3), (5, 4), (5, 5);
INSERT INTO TIU_NOTE_DEFS VALUES (1, 'VIST NOTE', '1001', 5001, 3, 1, SYSDATE, 1, SYSDATE),
    (2, 'BRC ADMISSION NOTE', '2001', 5003, 1, 1, SYSDATE, 1, SYSDATE);

-- Patients of the VistA stand-in on the rosters of 5001 (442), 5002 (442GC) and 5003 (552);
-- ZZTEST,PATIENT THREE is deceased and inactive
INSERT INTO PATIENT (PATIENT_KEY, INTEGRATION_CONTROL_NUMBER, ORIGINAL_VISTA_INSTITUTION, VISTA_PATIENT_ID,
    PATIENT_TYPE_KEY, SSN, BIRTH_DATE, DATE_OF_DEATH, FIRST_NAME, MIDDLE_NAME, LAST_NAME, GENDER, SENSITIVE,
    RESTRICTED, VIST_ELIGIBILITY_KEY, PRIMARY_PHONE, SERVICE_CONNECTED_YN, ELIGIBILITY_TYPE, PERIOD_OF_SERVICE,
    ENROLLMENT_DATE, REFERRAL_SOURCE_KEY, MAJOR_ACTIVITY_KEY, MARITAL_STATUS_KEY, CREATED_BY, CREATED_DATE,
    MODIFIED_BY, MODIFIED_DATE, TRACKED_BY) VALUES
    (1, '1012345678V123456', '5001', '100', 'VIS', '666000100', DATE '1950-01-15', NULL, 'PATIENT', 'ONE', 'ZZTEST',
    'M', 'N', 'N', 71, '307-555-0100', 'Y', 'SERVICE CONNECTED 50% to 100%', 'VIETNAM ERA', SYSDATE - 400, 84, 104,
    21, 2, SYSDATE - 400, 2, SYSDATE - 400, 2),
    (2, '1012345679V234567', '5001', '101', 'VIS', '666000101', DATE '1962-07-04', NULL, 'PATIENT', 'TWO', 'ZZTEST',
    'F', 'N', 'N', 72, '307-555-0101', 'N', 'NSC', 'PERSIAN GULF WAR', SYSDATE - 90, 85, 103, 22, 2, SYSDATE - 90, 2,
    SYSDATE - 90, 2),
    (3, '1012345680V345678', '5001', '102', 'VIS', '666000102', DATE '1945-11-30', SYSDATE - 150, 'PATIENT', 'THREE',
    'ZZTEST', 'M', 'N', 'N', 71, '970-555-0102', 'Y', 'SERVICE CONNECTED LESS THAN 50%', 'KOREAN', SYSDATE - 700,
    NULL, NULL, 25, 2, SYSDATE - 700, 1, SYSDATE - 150, 3),
    (4, '1012345700V567890', '5003', '100', 'VIS', '666000500', DATE '1955-05-05', NULL, 'DAYTON', 'ONE', 'ZZTEST',
    'M', 'N', 'N', 71, '937-555-0500', 'Y', 'SERVICE CONNECTED 50% to 100%', 'VIETNAM ERA', SYSDATE - 200, 88, 101,
    24, 5, SYSDATE - 200, 5, SYSDATE - 200, 5);
INSERT INTO OTHER_PATIENT_INFO (PATIENT_KEY, PRIORITY_LEVEL, DEFAULT_CLAIM_NUMBER, EXPOSURE_TO_AGENT_ORANGE_YN,
    EXPOSURE_TO_RADIATION_YN, EXPOSURE_TO_ENV_CONTAMIN_YN, IN_TRAINING_OR_SCHOOL_YN, CURRENTLY_EMPLOYED_YN,
    ACTIVE_YN, IN_RE_ACTIVATION_DATE, IN_RE_ACTIVATION_REASON) VALUES
    (1, '1', '666000100', 'Y', 'N', 'N', 'N', 'N', 'Y', NULL, NULL),
    (2, '5', '666000101', 'N', 'N', 'Y', 'Y', 'Y', 'Y', NULL, NULL),
    (3, '3', '666000102', 'N', 'N', 'N', 'N', 'N', 'N', SYSDATE - 150, 34),
    (4, NULL, NULL, 'Y', 'N', 'N', 'N', 'N', 'Y', NULL, NULL);
INSERT INTO PATIENT_ADDRESS VALUES
    (1, 1, 'M', '2360 E PERSHING BLVD', NULL, NULL, 'CHEYENNE', 'WY', '82001', 'LARAMIE', 'USA'),
    (2, 2, 'M', '100 CAPITOL AVE', 'APT 4', NULL, 'CHEYENNE', 'WY', '82001', 'LARAMIE', 'USA'),
    (3, 3, 'M', '2509 RESEARCH BLVD', NULL, NULL, 'FORT COLLINS', 'CO', '80526', 'LARIMER', 'USA'),
    (4, 4, 'M', '4100 W THIRD ST', NULL, NULL, 'DAYTON', 'OH', '45428', 'MONTGOMERY', 'USA');
INSERT INTO PATIENT_DIVISION VALUES (1, 1, 5001), (2, 2, 5001), (3, 3, 5002), (4, 4, 5003);
INSERT INTO PATIENT_ADDED VALUES (1, 1), (2, 2), (3, 3), (4, 4);
INSERT INTO EYE_EXAMS (EYE_EXAM_KEY, PATIENT_KEY, INSTITUTION_KEY, EXAM_DATE, VISUAL_ACUITY_RIGHT_KEY,
    VISUAL_ACUITY_LEFT_KEY, VISUAL_FIELD_RIGHT_KEY, VISUAL_FIELD_LEFT_KEY, EYE_DIAGNOSIS_KEY, EXAM_PERFORMED_BY_VA,
    CREATED_BY, CREATED_DATE, MODIFIED_BY, MODIFIED_DATE) VALUES
    (1, 1, 5001, SYSDATE - 380, 113, 114, 124, 122, 131, 'Y', 2, SYSDATE - 380, 2, SYSDATE - 380),
    (2, 1, 5001, SYSDATE - 30, 114, 118, 122, 123, 131, 'Y', 2, SYSDATE - 30, 2, SYSDATE - 30),
    (3, 2, 5001, SYSDATE - 60, 112, 113, 125, 125, 133, 'Y', 2, SYSDATE - 60, 2, SYSDATE - 60),
    (4, 4, 5003, SYSDATE - 100, 115, 116, 121, 121, 132, 'N', 5, SYSDATE - 100, 5, SYSDATE - 100);
INSERT INTO EYE_DIAGNOSES VALUES (1, 1, 142), (1, 2, 154), (2, 1, 141), (3, 1, 154), (4, 1, 156);
INSERT INTO VIST_ANNUAL_REVIEWS VALUES
    (1, 1, 5001, SYSDATE - 370, 171, 176, 181, 'Yes - Legally Blind', 2, SYSDATE - 370, 2, SYSDATE - 370),
    (2, 1, 5001, SYSDATE - 20, 171, 175, 182, 'Yes - Legally Blind', 2, SYSDATE - 20, 2, SYSDATE - 20),
    (3, 2, 5001, SYSDATE - 45, 172, 177, 185, 'No - Not Legally Blind', 2, SYSDATE - 45, 2, SYSDATE - 45),
    (4, 4, 5003, SYSDATE - 80, 171, 176, 183, 'Yes - Legally Blind', 5, SYSDATE - 80, 5, SYSDATE - 80);
INSERT INTO VIST_FIELD_VISIT VALUES (1, SYSDATE - 25, 1, 5001, '5001', 2, SYSDATE - 25),
    (2, SYSDATE - 70, 4, 5003, '5002', 5, SYSDATE - 70);
INSERT INTO VIST_EDUCATION_SERVICE VALUES (1, 5001, SYSDATE - 40, 207, 212, 222), (2, 5003, SYSDATE - 75, 201, 214, 223);
INSERT INTO BENEFIT_ANSWERS VALUES (1, 191, 1, 1), (2, 191, 1, 2), (3, 192, 1, 5), (4, 191, 1, 30), (5, 193, 2, 3);
INSERT INTO LETTERS VALUES (1, 'WELCOME LETTER', 5001,
    'Welcome to the Visual Impairment Services Team of the Cheyenne VA Medical Center.'),
    (2, 'ANNUAL REVIEW REMINDER', 5001, 'Your VIST annual review is due. Please call us to schedule it.'),
    (3, 'WELCOME LETTER', 5003, 'Welcome to the Blind Rehabilitation Center of the Dayton VA Medical Center.');

-- Referrals with their status history (BRC codes 1-13, BROS codes 21-33)
INSERT INTO REFERRALS VALUES
    (1, 1, 1, 5001, 5003, SYSDATE - 20, 3, 11, 'N', SYSDATE - 20, 2, SYSDATE - 20, 2, NULL, NULL, NULL, NULL, NULL,
    'Veteran requests admission to the BRC.'),
    (2, 6, 2, 5001, 5001, SYSDATE - 10, 3, 11, 'N', SYSDATE - 10, 2, SYSDATE - 8, 3, NULL, NULL, NULL, NULL, NULL, NULL),
    (3, 2, 4, 5003, 5003, SYSDATE - 60, 3, 11, 'Y', SYSDATE - 60, 5, SYSDATE - 30, 5, NULL, NULL, NULL, NULL, NULL, NULL),
    (4, 1, 3, 5002, 5003, SYSDATE - 200, 3, 11, 'N', SYSDATE - 200, 3, SYSDATE - 150, 1, NULL, NULL, NULL, NULL, NULL,
    NULL),
    (5, 1, 1, 5001, 5003, SYSDATE - 420, 3, 11, 'N', SYSDATE - 420, 2, SYSDATE - 300, 5, SYSDATE - 360,
    SYSDATE - 330, NULL, NULL, NULL, NULL);
INSERT INTO REFERRAL_SPECIAL_CIRC VALUES (1, 61), (1, 63), (3, 64);
INSERT INTO REFERRAL_STATUS VALUES
    (1, 1, 1, NULL, NULL, NULL, SYSDATE - 20, 2, NULL, NULL),
    (2, 2, 21, NULL, NULL, NULL, SYSDATE - 10, 2, SYSDATE - 8, 3),
    (3, 2, 22, NULL, NULL, NULL, SYSDATE - 8, 3, NULL, NULL),
    (4, 3, 1, NULL, NULL, NULL, SYSDATE - 60, 5, SYSDATE - 50, 5),
    (5, 3, 3, NULL, NULL, NULL, SYSDATE - 50, 5, SYSDATE - 40, 5),
    (6, 3, 5, NULL, 'Y', SYSDATE + 14, SYSDATE - 40, 5, SYSDATE - 30, 5),
    (7, 3, 6, NULL, 'Y', SYSDATE + 14, SYSDATE - 30, 5, NULL, NULL),
    (8, 4, 1, NULL, NULL, NULL, SYSDATE - 200, 3, SYSDATE - 150, 1),
    (9, 4, 12, 42, NULL, NULL, SYSDATE - 150, 1, NULL, NULL),
    (10, 5, 1, NULL, NULL, NULL, SYSDATE - 420, 2, SYSDATE - 400, 5),
    (11, 5, 3, NULL, NULL, NULL, SYSDATE - 400, 5, SYSDATE - 380, 5),
    (12, 5, 6, NULL, 'Y', SYSDATE - 360, SYSDATE - 380, 5, SYSDATE - 360, 5),
    (13, 5, 7, NULL, NULL, NULL, SYSDATE - 360, 5, SYSDATE - 330, 5),
    (14, 5, 9, NULL, NULL, NULL, SYSDATE - 330, 5, SYSDATE - 300, 5),
    (15, 5, 11, NULL, NULL, NULL, SYSDATE - 300, 5, NULL, NULL);
-- Wait list entries of the referrals (row 5 was entered by hand: REFERRAL_KEY 0)
INSERT INTO WAITLIST_SUMMARY (ID, REFERRAL_KEY, PATIENT_NAME, SSN, APP_STATUS, PROGRAM_TYPE, PREVIOUS_PROGRAM_TYPE,
    REASON_NOT_ADM, REGION_ID, SERVICING_INSTITUTION_KEY, REQUESTING_INSTITUTION_KEY, DATE_APP_RECEIVED,
    DATE_APP_START, DATE_APP_REVIEW_COMPLETE, DATE_FIRST_OFFER_ADMIT, DATE_SCHEDULED, DATE_ADMIT, DATE_DISCHARGE,
    DATE_PREVIOUS_ADM, DATE_PREV_DISCHARGE, REG_ADM, CAT_ADM, DUAL_ADM, OTHER_ADM, CREATED_BY, CREATED_DATE,
    MODIFIED_BY, MODIFIED_DATE) VALUES
    (1, 1, 'ZZTEST, PATIENT', '666000100', 'Pending', 'BRC Regular', NULL, NULL, 5003, 5003, 5001, SYSDATE - 20,
    SYSDATE - 20, NULL, NULL, NULL, NULL, NULL, SYSDATE - 360, SYSDATE - 330, 1, 0, 0, 0, 2, SYSDATE - 20, 2,
    SYSDATE - 20),
    (2, 3, 'ZZTEST, DAYTON', '666000500', 'Scheduled', 'BRC CAT', NULL, NULL, 5003, 5003, 5003, SYSDATE - 60,
    SYSDATE - 60, SYSDATE - 50, SYSDATE + 14, SYSDATE + 14, NULL, NULL, NULL, NULL, 0, 0, 0, 0, 5, SYSDATE - 60, 5,
    SYSDATE - 30),
    (3, 4, 'ZZTEST, PATIENT', '666000102', 'Cancelled', 'BRC Regular', NULL, 'Deceased', 5003, 5003, 5002,
    SYSDATE - 200, SYSDATE - 200, SYSDATE - 150, NULL, NULL, NULL, NULL, NULL, NULL, 0, 0, 0, 0, 3, SYSDATE - 200, 1,
    SYSDATE - 150),
    (4, 5, 'ZZTEST, PATIENT', '666000100', 'Completed', 'BRC Regular', NULL, NULL, 5003, 5003, 5001, SYSDATE - 420,
    SYSDATE - 420, SYSDATE - 380, SYSDATE - 360, SYSDATE - 360, SYSDATE - 360, SYSDATE - 330, NULL, NULL, 1, 0, 0, 0, 2,
    SYSDATE - 420, 5, SYSDATE - 300),
    (5, 0, 'ZZTEST, PATIENT', '666000101', 'Admitted', 'BROS Local', NULL, NULL, 5001, 5001, 5001, SYSDATE - 5,
    SYSDATE - 5, SYSDATE - 4, SYSDATE - 3, SYSDATE - 2, SYSDATE - 1, NULL, NULL, NULL, 0, 0, 0, 0, 3, SYSDATE - 5, 3,
    SYSDATE - 1);
INSERT INTO STAFF_NOTIFICATIONS VALUES
    (1, 2, 'PATIENT', 'HIGH', 'Deceased Patient Notification', '/notificationDetail.jsf?notificationKey=1',
    'ZZTEST, PATIENT THREE has been marked as deceased. Please verify that this has occurred.', SYSDATE - 150),
    (2, 2, 'REFERRAL', 'NORMAL', 'Referral Status Change', '/notificationDetail.jsf?notificationKey=2',
    'Referral 2 of ZZTEST, PATIENT TWO is now In Review.', SYSDATE - 8),
    (3, 5, 'REFERRAL', 'NORMAL', 'New Referral', '/notificationDetail.jsf?notificationKey=3',
    'Referral 1 of ZZTEST, PATIENT ONE was sent to DAYTON VAMC.', SYSDATE - 20);

-- A patient on the 5003 roster whose ICN no VistA system knows (the PSD demographics refresh counts it as failed)
INSERT INTO PATIENT (PATIENT_KEY, INTEGRATION_CONTROL_NUMBER, ORIGINAL_VISTA_INSTITUTION, VISTA_PATIENT_ID,
    PATIENT_TYPE_KEY, SSN, BIRTH_DATE, FIRST_NAME, MIDDLE_NAME, LAST_NAME, GENDER, SENSITIVE, RESTRICTED,
    SERVICE_CONNECTED_YN, CREATED_BY, CREATED_DATE, MODIFIED_BY, MODIFIED_DATE, TRACKED_BY) VALUES
    (5, '1012345799V999999', '5003', '999', 'VIS', '666000999', DATE '1960-06-06', 'NOT', 'IN', 'ZZVISTA', 'M', 'N',
    'N', 'N', 5, SYSDATE - 30, 5, SYSDATE - 30, 5);
INSERT INTO OTHER_PATIENT_INFO (PATIENT_KEY, ACTIVE_YN) VALUES (5, 'Y');
INSERT INTO PATIENT_DIVISION VALUES (5, 5, 5003);
INSERT INTO PATIENT_ADDED VALUES (5, 5);
