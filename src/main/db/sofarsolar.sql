-- The database asset sofarsolar.db (protocol.four.DbManager: createFromAsset). The build runs this file
-- through sqlite3 into target/assets/sofarsolar.db. Register addresses and keys are this project's choice
-- (README: values the code does not give).

CREATE TABLE `table_data_2` (`id` INTEGER NOT NULL, `infoId` INTEGER, `startAddress` INTEGER, `registerCount` INTEGER, `tableName` TEXT, `deviceSelect` TEXT NOT NULL, `level` INTEGER NOT NULL, PRIMARY KEY(`id`));
CREATE TABLE `info_table` (`id` INTEGER NOT NULL, `_key` TEXT, `address` INTEGER, `infoId` INTEGER, `tableName` TEXT, `name` TEXT, `value` TEXT, `unit` TEXT, `dataType` TEXT, `parsingType` INTEGER, `accuracy` TEXT, `addressType` TEXT, `reserved1` TEXT, `deviceSelect` TEXT, PRIMARY KEY(`id`));
CREATE TABLE `bit_table` (`id` INTEGER NOT NULL, `address` INTEGER, `startBit` INTEGER, `endBit` INTEGER, `name` TEXT, `key` TEXT, `value` TEXT, `remark` TEXT, PRIMARY KEY(`id`));
CREATE TABLE `new_field_table` (`id` INTEGER NOT NULL, `key` TEXT NOT NULL, `file_id` INTEGER NOT NULL, `remark` TEXT NOT NULL, `reserved_1` TEXT, `reserved_2` TEXT, PRIMARY KEY(`id`));
CREATE TABLE `four_mainFault` (`id` INTEGER NOT NULL, `event_id` INTEGER, `event_name` TEXT, `event_desc` TEXT, `Byte` INTEGER, `Bit` INTEGER, `Table` INTEGER, `level` TEXT, PRIMARY KEY(`id`));
CREATE TABLE `four_dcdcFault`  AS SELECT * FROM `four_mainFault` WHERE 0;
CREATE TABLE `four_dcdcWaring` AS SELECT * FROM `four_mainFault` WHERE 0;
CREATE TABLE `four_bmsFault`   AS SELECT * FROM `four_mainFault` WHERE 0;
CREATE TABLE `four_pcuFault`   AS SELECT * FROM `four_mainFault` WHERE 0;
CREATE TABLE `four_pcuWaring`  AS SELECT * FROM `four_mainFault` WHERE 0;

-- The four_* names DbManager's SQL reads and writes: views over info_table / bit_table; an UPDATE
-- of value lands in the entity row through the INSTEAD OF trigger.
CREATE VIEW `four_run` AS SELECT *, address AS startAddress, _key AS `key` FROM info_table WHERE tableName = 'four_run';
CREATE TRIGGER `four_run_upd` INSTEAD OF UPDATE OF value ON `four_run` BEGIN UPDATE info_table SET value = NEW.value WHERE id = OLD.id; END;
CREATE VIEW `four_writeCommands` AS SELECT *, address AS startAddress, _key AS `key` FROM info_table WHERE tableName = 'four_writeCommands';
CREATE TRIGGER `four_writeCommands_upd` INSTEAD OF UPDATE OF value ON `four_writeCommands` BEGIN UPDATE info_table SET value = NEW.value WHERE id = OLD.id; END;
CREATE VIEW `four_pcu` AS SELECT *, address AS startAddress, _key AS `key` FROM info_table WHERE tableName = 'four_pcu';
CREATE TRIGGER `four_pcu_upd` INSTEAD OF UPDATE OF value ON `four_pcu` BEGIN UPDATE info_table SET value = NEW.value WHERE id = OLD.id; END;
CREATE VIEW `four_bdu` AS SELECT *, address AS startAddress, _key AS `key` FROM info_table WHERE tableName = 'four_bdu';
CREATE TRIGGER `four_bdu_upd` INSTEAD OF UPDATE OF value ON `four_bdu` BEGIN UPDATE info_table SET value = NEW.value WHERE id = OLD.id; END;
CREATE VIEW `four_bms` AS SELECT *, address AS startAddress, _key AS `key` FROM info_table WHERE tableName = 'four_bms';
CREATE TRIGGER `four_bms_upd` INSTEAD OF UPDATE OF value ON `four_bms` BEGIN UPDATE info_table SET value = NEW.value WHERE id = OLD.id; END;
CREATE VIEW `four_dcdc` AS SELECT *, address AS startAddress, _key AS `key` FROM info_table WHERE tableName = 'four_dcdc';
CREATE TRIGGER `four_dcdc_upd` INSTEAD OF UPDATE OF value ON `four_dcdc` BEGIN UPDATE info_table SET value = NEW.value WHERE id = OLD.id; END;
CREATE VIEW `four_paramter` AS SELECT *, address AS startAddress, _key AS `key` FROM info_table WHERE tableName = 'four_paramter';
CREATE TRIGGER `four_paramter_upd` INSTEAD OF UPDATE OF value ON `four_paramter` BEGIN UPDATE info_table SET value = NEW.value WHERE id = OLD.id; END;
CREATE VIEW `four_control` AS SELECT *, address AS startAddress, _key AS `key` FROM info_table WHERE tableName = 'four_control';
CREATE TRIGGER `four_control_upd` INSTEAD OF UPDATE OF value ON `four_control` BEGIN UPDATE info_table SET value = NEW.value WHERE id = OLD.id; END;
CREATE VIEW `four_plc` AS SELECT *, address AS startAddress, _key AS `key` FROM info_table WHERE tableName = 'four_plc';
CREATE TRIGGER `four_plc_upd` INSTEAD OF UPDATE OF value ON `four_plc` BEGIN UPDATE info_table SET value = NEW.value WHERE id = OLD.id; END;
CREATE VIEW `four_remoteControl` AS SELECT *, address AS startAddress, _key AS `key` FROM info_table WHERE tableName = 'four_remoteControl';
CREATE TRIGGER `four_remoteControl_upd` INSTEAD OF UPDATE OF value ON `four_remoteControl` BEGIN UPDATE info_table SET value = NEW.value WHERE id = OLD.id; END;
CREATE VIEW `four_remoteCommunication` AS SELECT *, address AS startAddress, _key AS `key` FROM info_table WHERE tableName = 'four_remoteCommunication';
CREATE TRIGGER `four_remoteCommunication_upd` INSTEAD OF UPDATE OF value ON `four_remoteCommunication` BEGIN UPDATE info_table SET value = NEW.value WHERE id = OLD.id; END;
CREATE VIEW `four_saftyRule` AS SELECT *, address AS startAddress, _key AS `key` FROM info_table WHERE tableName = 'four_saftyRule';
CREATE TRIGGER `four_saftyRule_upd` INSTEAD OF UPDATE OF value ON `four_saftyRule` BEGIN UPDATE info_table SET value = NEW.value WHERE id = OLD.id; END;
CREATE VIEW `four_system` AS SELECT *, address AS startAddress, _key AS `key` FROM info_table WHERE tableName = 'four_system';
CREATE TRIGGER `four_system_upd` INSTEAD OF UPDATE OF value ON `four_system` BEGIN UPDATE info_table SET value = NEW.value WHERE id = OLD.id; END;
CREATE VIEW `four_factory` AS SELECT *, address AS startAddress, _key AS `key` FROM info_table WHERE tableName = 'four_factory';
CREATE TRIGGER `four_factory_upd` INSTEAD OF UPDATE OF value ON `four_factory` BEGIN UPDATE info_table SET value = NEW.value WHERE id = OLD.id; END;
CREATE VIEW `four_statusInfo` AS SELECT *, address AS startAddress, _key AS `key` FROM info_table WHERE tableName = 'four_statusInfo';
CREATE TRIGGER `four_statusInfo_upd` INSTEAD OF UPDATE OF value ON `four_statusInfo` BEGIN UPDATE info_table SET value = NEW.value WHERE id = OLD.id; END;
CREATE VIEW `four_energyRun` AS SELECT *, address AS startAddress, _key AS `key` FROM info_table WHERE tableName = 'four_energyRun';
CREATE TRIGGER `four_energyRun_upd` INSTEAD OF UPDATE OF value ON `four_energyRun` BEGIN UPDATE info_table SET value = NEW.value WHERE id = OLD.id; END;
CREATE VIEW `four_energyParameter` AS SELECT *, address AS startAddress, _key AS `key` FROM info_table WHERE tableName = 'four_energyParameter';
CREATE TRIGGER `four_energyParameter_upd` INSTEAD OF UPDATE OF value ON `four_energyParameter` BEGIN UPDATE info_table SET value = NEW.value WHERE id = OLD.id; END;
CREATE VIEW `four_bit` AS SELECT *, address AS startAddress FROM bit_table;
CREATE TRIGGER `four_bit_upd` INSTEAD OF UPDATE OF value ON `four_bit` BEGIN UPDATE bit_table SET value = NEW.value WHERE id = OLD.id; END;


-- Register rows, in address order (rowid order decides the order of key reads).
INSERT INTO info_table(id,_key,address,infoId,tableName,value,unit,dataType,parsingType,accuracy,addressType,reserved1) VALUES
 (1,'Serial_Number0',1024,NULL,'four_system',NULL,NULL,'ASCII',0,NULL,'R',NULL),
 (2,'Serial_Number1',1025,NULL,'four_system',NULL,NULL,'ASCII',0,NULL,'R',NULL),
 (3,'Serial_Number2',1026,NULL,'four_system',NULL,NULL,'ASCII',0,NULL,'R',NULL),
 (4,'Serial_Number3',1027,NULL,'four_system',NULL,NULL,'ASCII',0,NULL,'R',NULL),
 (5,'Serial_Number4',1028,NULL,'four_system',NULL,NULL,'ASCII',0,NULL,'R',NULL),
 (6,'Serial_Number5',1029,NULL,'four_system',NULL,NULL,'ASCII',0,NULL,'R',NULL),
 (7,'Serial_Number6',1030,NULL,'four_system',NULL,NULL,'ASCII',0,NULL,'R',NULL),
 (8,'Serial_Number7',1031,NULL,'four_system',NULL,NULL,'ASCII',0,NULL,'R',NULL),
 (9,'Serial_Number8',1032,NULL,'four_system',NULL,NULL,'ASCII',0,NULL,'R',NULL),
 (10,'Serial_Number9',1033,NULL,'four_system',NULL,NULL,'ASCII',0,NULL,'R',NULL),
 (11,'Software_Version_Master',1034,NULL,'four_system',NULL,NULL,'ASCII',0,NULL,'R',NULL),
 (12,'Software_Version_Slave',1035,NULL,'four_system',NULL,NULL,'ASCII',0,NULL,'R',NULL),
 (13,'Hardware_Version',1036,NULL,'four_system',NULL,NULL,'ASCII',0,NULL,'R',NULL),
 (14,'Modbus_Protocol_Version',1037,NULL,'four_system',NULL,NULL,'U16',0,NULL,'R',NULL),
 (15,'Device_Type',1056,NULL,'four_system',NULL,NULL,'U16',0,NULL,'R',NULL),
 (16,'Rated_Power',1057,NULL,'four_system',NULL,'kW','U16',0,'0.1','R',NULL),
 (17,'PV_Channel_Number',1058,NULL,'four_system',NULL,NULL,'U16',0,NULL,'R',NULL),
 (18,'Output_Phase_Number',1059,NULL,'four_system',NULL,NULL,'U16',0,NULL,'R',NULL),
 (19,'Fault1',1152,NULL,'four_run',NULL,NULL,'U16',2,NULL,'R','1'),
 (20,'Fault2',1153,NULL,'four_run',NULL,NULL,'U16',2,NULL,'R','2'),
 (21,'Fault3',1154,NULL,'four_run',NULL,NULL,'U16',2,NULL,'R','3'),
 (22,'Fault4',1155,NULL,'four_run',NULL,NULL,'U16',2,NULL,'R','4'),
 (23,'Fault5',1156,NULL,'four_run',NULL,NULL,'U16',2,NULL,'R','5'),
 (24,'Fault6',1157,NULL,'four_run',NULL,NULL,'U16',2,NULL,'R','6'),
 (25,'Fault7',1158,NULL,'four_run',NULL,NULL,'U16',2,NULL,'R','7'),
 (26,'Fault8',1159,NULL,'four_run',NULL,NULL,'U16',2,NULL,'R','8'),
 (27,'Fault9',1160,NULL,'four_run',NULL,NULL,'U16',2,NULL,'R','9'),
 (28,'Fault10',1161,NULL,'four_run',NULL,NULL,'U16',2,NULL,'R','10'),
 (29,'Fault11',1162,NULL,'four_run',NULL,NULL,'U16',2,NULL,'R','11'),
 (30,'Fault12',1163,NULL,'four_run',NULL,NULL,'U16',2,NULL,'R','12'),
 (31,'Fault13',1164,NULL,'four_run',NULL,NULL,'U16',2,NULL,'R','13'),
 (32,'Fault14',1165,NULL,'four_run',NULL,NULL,'U16',2,NULL,'R','14'),
 (33,'Fault15',1166,NULL,'four_run',NULL,NULL,'U16',2,NULL,'R','15'),
 (34,'Fault16',1167,NULL,'four_run',NULL,NULL,'U16',2,NULL,'R','16'),
 (35,'Fault17',1168,NULL,'four_run',NULL,NULL,'U16',2,NULL,'R','17'),
 (36,'Fault18',1169,NULL,'four_run',NULL,NULL,'U16',2,NULL,'R','18'),
 (37,'Fault19',1170,NULL,'four_run',NULL,NULL,'U16',2,NULL,'R','19'),
 (38,'Fault20',1171,NULL,'four_run',NULL,NULL,'U16',2,NULL,'R','20'),
 (39,'Fault21',1172,NULL,'four_run',NULL,NULL,'U16',2,NULL,'R','21'),
 (40,'Fault22',1173,NULL,'four_run',NULL,NULL,'U16',2,NULL,'R','22'),
 (41,'Fault23',1174,NULL,'four_run',NULL,NULL,'U16',2,NULL,'R','23'),
 (42,'Fault24',1175,NULL,'four_run',NULL,NULL,'U16',2,NULL,'R','24'),
 (43,'Fault25',1176,NULL,'four_run',NULL,NULL,'U16',2,NULL,'R','25'),
 (44,'Fault26',1177,NULL,'four_run',NULL,NULL,'U16',2,NULL,'R','26'),
 (45,'Fault27',1178,NULL,'four_run',NULL,NULL,'U16',2,NULL,'R','27'),
 (46,'Fault28',1179,NULL,'four_run',NULL,NULL,'U16',2,NULL,'R','28'),
 (47,'Grid_Frequency',1184,NULL,'four_run',NULL,'Hz','U16',0,'0.01','R',NULL),
 (48,'Grid_Voltage_R',1185,NULL,'four_run',NULL,'V','U16',0,'0.1','R',NULL),
 (49,'Grid_Current_R',1186,NULL,'four_run',NULL,'A','I16',0,'0.01','R',NULL),
 (50,'Active_Power_Output_Total_PartOne',1187,NULL,'four_run',NULL,'kW','I32',0,'0.01','R',NULL),
 (51,'Active_Power_Output_Total',1188,NULL,'four_run',NULL,'kW','I32',0,'0.01','R',NULL),
 (52,'OffGrid_Voltage',1200,NULL,'four_run',NULL,'V','U16',0,'0.1','R',NULL),
 (53,'OffGrid_Current',1201,NULL,'four_run',NULL,'A','U16',0,'0.01','R',NULL),
 (54,'OffGrid_Frequency',1202,NULL,'four_run',NULL,'Hz','U16',0,'0.01','R',NULL),
 (55,'PV_Voltage_1',1216,NULL,'four_run',NULL,'V','U16',0,'0.1','R',NULL),
 (56,'PV_Current_1',1217,NULL,'four_run',NULL,'A','U16',0,'0.01','R',NULL),
 (57,'PV_Power_1',1218,NULL,'four_run',NULL,'kW','U16',0,'0.01','R',NULL),
 (58,'PV_Voltage_2',1219,NULL,'four_run',NULL,'V','U16',0,'0.1','R',NULL),
 (59,'PV_Current_2',1220,NULL,'four_run',NULL,'A','U16',0,'0.01','R',NULL),
 (60,'PV_Power_2',1221,NULL,'four_run',NULL,'kW','U16',0,'0.01','R',NULL),
 (61,'PV_Power_Total',1232,NULL,'four_run',NULL,'kW','U16',0,'0.01','R',NULL),
 (62,'Bat_Voltage_1',1248,NULL,'four_run',NULL,'V','U16',0,'0.1','R',NULL),
 (63,'Bat_Current_1',1249,NULL,'four_run',NULL,'A','I16',0,'0.01','R',NULL),
 (64,'Bat_SOC_1',1250,NULL,'four_run',NULL,'%','U16',0,NULL,'R',NULL),
 (65,'Bat_Voltage_2',1264,NULL,'four_run',NULL,'V','U16',0,'0.1','R',NULL),
 (66,'Bat_Current_2',1265,NULL,'four_run',NULL,'A','I16',0,'0.01','R',NULL),
 (67,'Bat_SOC_2',1266,NULL,'four_run',NULL,'%','U16',0,NULL,'R',NULL),
 (68,'PV_Generation_Today_PartOne',1280,NULL,'four_run',NULL,'kWh','U32',0,'0.01','R',NULL),
 (69,'PV_Generation_Today',1281,NULL,'four_run',NULL,'kWh','U32',0,'0.01','R',NULL),
 (70,'PV_Generation_Total_PartOne',1282,NULL,'four_run',NULL,'kWh','U32',0,'0.1','R',NULL),
 (71,'PV_Generation_Total',1283,NULL,'four_run',NULL,'kWh','U32',0,'0.1','R',NULL),
 (72,'Internal_Info1',1296,NULL,'four_run',NULL,NULL,'U16',0,NULL,'R',NULL),
 (73,'Internal_Info2',1297,NULL,'four_run',NULL,NULL,'U16',0,NULL,'R',NULL),
 (74,'Confluence_Voltage_1',1312,NULL,'four_run',NULL,'V','U16',0,'0.1','R',NULL),
 (75,'Confluence_Current_1',1313,NULL,'four_run',NULL,'A','U16',0,'0.01','R',NULL),
 (76,'Confluence_Voltage_2',1328,NULL,'four_run',NULL,'V','U16',0,'0.1','R',NULL),
 (77,'Confluence_Current_2',1329,NULL,'four_run',NULL,'A','U16',0,'0.01','R',NULL),
 (78,'ArcState',1344,NULL,'four_run',NULL,NULL,'U16',0,NULL,'R',NULL),
 (79,'ArcCurrent_1',1345,NULL,'four_run',NULL,'A','U16',0,'0.01','R',NULL),
 (80,'PullArcState',1360,NULL,'four_run',NULL,NULL,'U16',0,NULL,'R',NULL),
 (81,'PullArcCount',1361,NULL,'four_run',NULL,NULL,'U16',0,NULL,'R',NULL),
 (82,'Italy_Test_State',1376,NULL,'four_run',NULL,NULL,'U16',0,NULL,'R',NULL),
 (83,'Italy_Test_Voltage',1377,NULL,'four_run',NULL,'V','U16',0,'0.1','R',NULL),
 (84,'Italy_Test_Time',1378,NULL,'four_run',NULL,'ms','U16',0,NULL,'R',NULL),
 (85,'PLC_Com_Property',8470,NULL,'four_plc',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (86,'PLC_Cco_Mac1',8471,NULL,'four_plc',NULL,NULL,'U16',8,NULL,'RW',NULL),
 (87,'PLC_Cco_Mac2',8472,NULL,'four_plc',NULL,NULL,'U16',8,NULL,'RW',NULL),
 (88,'PLC_Mac_Addr1',8473,NULL,'four_plc',NULL,NULL,'U16',8,NULL,'RW',NULL),
 (89,'PLC_Mac_Addr2',8474,NULL,'four_plc',NULL,NULL,'U16',8,NULL,'RW',NULL),
 (90,'PLC_Signal_Strength',8475,NULL,'four_plc',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (91,'PLC_Reserved',8476,NULL,'four_plc',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (92,'PLC_TxPower',8477,NULL,'four_plc',NULL,NULL,'U16',1,NULL,'RW',NULL),
 (93,'GFCI_Coefficient_1',30000,NULL,'four_system',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (94,'GFCI_Coefficient_2',30001,NULL,'four_system',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (95,'PCU_Software_Version1',36864,NULL,'four_pcu',NULL,NULL,'ASCII',0,NULL,'R',NULL),
 (96,'PCU_Software_Version2',36865,NULL,'four_pcu',NULL,NULL,'ASCII',0,NULL,'R',NULL),
 (97,'PCU_Voltage',36866,NULL,'four_pcu',NULL,'V','U16',0,'0.1','R',NULL),
 (98,'PCU_Warning1',36880,NULL,'four_pcu',NULL,NULL,'U16',10,NULL,'R','1'),
 (99,'PCU_Fault1',36896,NULL,'four_pcu',NULL,NULL,'U16',9,NULL,'R','1'),
 (100,'BDU_Voltage',37120,NULL,'four_bdu',NULL,'V','U16',0,'0.1','R',NULL),
 (101,'BDU_Current',37121,NULL,'four_bdu',NULL,'A','I16',0,'0.01','R',NULL),
 (102,'BDU_Fault1',37136,NULL,'four_bdu',NULL,NULL,'U16',4,NULL,'R','1'),
 (103,'BDU_Warning1',37137,NULL,'four_bdu',NULL,NULL,'U16',5,NULL,'R','1'),
 (104,'BMS_Sys_Time',37376,NULL,'four_bms',NULL,NULL,'U16',0,NULL,'R',NULL),
 (105,'BaPack_Number',37377,NULL,'four_bms',NULL,NULL,'U16',0,NULL,'R',NULL),
 (106,'BMS_Voltage',37378,NULL,'four_bms',NULL,'V','U16',0,'0.1','R',NULL),
 (107,'BMS_SOC',37379,NULL,'four_bms',NULL,'%','U16',0,NULL,'R',NULL),
 (108,'Cell_Voltage_Max',37392,NULL,'four_bms',NULL,'V','U16',0,'0.001','R',NULL),
 (109,'Cell_Voltage_Min',37393,NULL,'four_bms',NULL,'V','U16',0,'0.001','R',NULL),
 (110,'Cell_Temperature_Max',37394,NULL,'four_bms',NULL,'C','I16',0,'0.1','R',NULL),
 (111,'BMS_Fault1',37408,NULL,'four_bms',NULL,NULL,'U16',6,NULL,'R','1'),
 (112,'SysTime_Year',41700,NULL,'four_paramter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (113,'SysTime_Month',41701,NULL,'four_paramter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (114,'SysTime_Day',41702,NULL,'four_paramter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (115,'SysTime_Hour',41703,NULL,'four_paramter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (116,'SysTime_Minute',41704,NULL,'four_paramter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (117,'SysTime_Second',41705,NULL,'four_paramter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (118,'Parallel_Control',41710,NULL,'four_paramter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (119,'Parallel_Master_Slave',41711,NULL,'four_paramter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (120,'Parallel_Address',41712,NULL,'four_paramter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (121,'Country_Code',41728,NULL,'four_paramter',NULL,NULL,'U16',1,NULL,'RW',NULL),
 (122,'Safety_Version',41729,NULL,'four_paramter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (123,'Factory_Reset',41730,NULL,'four_paramter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (124,'Language',41731,NULL,'four_paramter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (125,'Connect_Wait_Time',41744,NULL,'four_paramter',NULL,'s','U16',0,NULL,'RW',NULL),
 (126,'Reconnect_Wait_Time',41745,NULL,'four_paramter',NULL,'s','U16',0,NULL,'RW',NULL),
 (127,'RS485Config_Address',41746,NULL,'four_paramter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (128,'RS485Config_Baud_PartOne',41747,NULL,'four_paramter',NULL,NULL,'U32',0,NULL,'RW',NULL),
 (129,'RS485Config_Baud',41748,NULL,'four_paramter',NULL,NULL,'U32',0,NULL,'RW',NULL),
 (130,'RS485Config_StopBit',41749,NULL,'four_paramter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (131,'RS485Config_ParityBit',41750,NULL,'four_paramter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (132,'RS485Config_Control',41751,NULL,'four_paramter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (133,'PV_InputMode_Config',41760,NULL,'four_paramter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (134,'EPS_Control',41761,NULL,'four_paramter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (135,'EPS_WaitTime',41762,NULL,'four_paramter',NULL,'s','U16',0,NULL,'RW',NULL),
 (136,'Hard_Reflux_Config',41763,NULL,'four_paramter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (137,'CT_rate',41764,NULL,'four_paramter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (138,'CT_Auto_Calibrate',41765,NULL,'four_paramter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (139,'UnbalancedSupport_Control',41766,NULL,'four_paramter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (140,'AfciResult',41776,NULL,'four_paramter',NULL,NULL,'U16',0,NULL,'R',NULL),
 (141,'SelfCheckResult',41777,NULL,'four_paramter',NULL,NULL,'U16',0,NULL,'R',NULL),
 (142,'ArcSelfCheckCommand',41778,NULL,'four_paramter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (143,'ArcingAlarmClear',41779,NULL,'four_paramter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (144,'ArcAlarmCnt',41780,NULL,'four_paramter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (145,'ArcingAlarmEnable',41781,NULL,'four_paramter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (146,'EPS_Mode',41792,NULL,'four_paramter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (147,'OffGrid_Voltage_Set',41793,NULL,'four_paramter',NULL,'V','U16',0,'0.1','RW',NULL),
 (148,'PV_Channel_1',41803,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (149,'PV_Channel_2',41804,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (150,'PV_Channel_3',41805,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (151,'PV_Channel_4',41806,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (152,'PV_Channel_5',41807,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (153,'PV_Channel_6',41808,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (154,'PV_Channel_7',41809,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (155,'PV_Channel_8',41810,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (156,'PV_Channel_9',41811,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (157,'PV_Channel_10',41812,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (158,'PV_Channel_11',41813,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (159,'PV_Channel_12',41814,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (160,'PV_Channel_13',41815,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (161,'PV_Channel_14',41816,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (162,'PV_Channel_15',41817,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (163,'PV_Channel_16',41818,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (164,'PV_Channel_17',41819,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (165,'PV_Channel_18',41820,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (166,'PV_Channel_19',41821,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (167,'PV_Channel_20',41822,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (168,'PV_Channel_21',41823,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (169,'PV_Channel_22',41824,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (170,'PV_Channel_23',41825,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (171,'PV_Channel_24',41826,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (172,'PCCSampleMode',41840,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (173,'Resonance_Sensitivity',41841,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (174,'ControlWord1',41842,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (175,'NightStartEnable',41843,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (176,'pv_branch_current_limit',41844,NULL,'four_control',NULL,'A','U16',0,'0.1','RW',NULL),
 (177,'LeakageCurrentDetection',41845,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (178,'Italy_AutoTest',41846,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (179,'PCU_Inquire',41847,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (180,'BDU_Inquire',41848,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (181,'BMS_Inquire',41849,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (182,'Night_Allow_Buy_Grid_UpperLimit',42055,NULL,'four_writeCommands',NULL,'kW','U16',0,'0.01','RW',NULL),
 (183,'Night_Allow_Sell_Grid_UpperLimit',42056,NULL,'four_writeCommands',NULL,'kW','U16',0,'0.01','RW',NULL),
 (184,'Remote_Trigger_Manual',42200,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (185,'Remote_Trigger_Operation',42201,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (186,'Recorder_Trigger',42202,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (187,'Clear_Battery_All',42203,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (188,'First_Power_On',42204,NULL,'four_control',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (189,'Power_Control',42304,NULL,'four_remoteControl',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (190,'Active_Power_Limit',42305,NULL,'four_remoteControl',NULL,'%','U16',0,'0.1','RW',NULL),
 (191,'Active_Power_Export_Limit_PartOne',42306,NULL,'four_remoteControl',NULL,'kW','U32',0,'0.01','RW',NULL),
 (192,'Active_Power_Export_Limit',42307,NULL,'four_remoteControl',NULL,'kW','U32',0,'0.01','RW',NULL),
 (193,'Remote_On_Off_Control',42308,NULL,'four_remoteControl',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (194,'AntiReflux_Control',42320,NULL,'four_remoteControl',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (195,'AntiReflux_Power',42321,NULL,'four_remoteControl',NULL,'kW','U16',0,'0.01','RW',NULL),
 (196,'Energy_Storage_Mode_Control',42322,NULL,'four_remoteControl',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (197,'BatteryActive_Control',42323,NULL,'four_remoteControl',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (198,'BatteryActive_Oneshot',42324,NULL,'four_remoteControl',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (199,'Timing_ID',42336,NULL,'four_remoteControl',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (200,'Timing_Control',42337,NULL,'four_remoteControl',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (201,'Timing_On_Off_Control',42338,NULL,'four_remoteControl',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (202,'Timing_Charge_Start',42339,NULL,'four_remoteControl',NULL,NULL,'U16',11,NULL,'RW',NULL),
 (203,'Timing_Charge_End',42340,NULL,'four_remoteControl',NULL,NULL,'U16',11,NULL,'RW',NULL),
 (204,'Timing_Discharge_Start',42341,NULL,'four_remoteControl',NULL,NULL,'U16',11,NULL,'RW',NULL),
 (205,'Timing_Discharge_End',42342,NULL,'four_remoteControl',NULL,NULL,'U16',11,NULL,'RW',NULL),
 (206,'Timing_Power_Charge_PartOne',42343,NULL,'four_remoteControl',NULL,'kW','U32',0,'0.01','RW',NULL),
 (207,'Timing_Power_Charge',42344,NULL,'four_remoteControl',NULL,'kW','U32',0,'0.01','RW',NULL),
 (208,'Timing_Power_Discharge_PartOne',42345,NULL,'four_remoteControl',NULL,'kW','U32',0,'0.01','RW',NULL),
 (209,'Timing_Power_Discharge',42346,NULL,'four_remoteControl',NULL,'kW','U32',0,'0.01','RW',NULL),
 (210,'TOU_ID',42352,NULL,'four_remoteControl',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (211,'TOU_Control',42353,NULL,'four_remoteControl',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (212,'TOU_Charge_Start',42354,NULL,'four_remoteControl',NULL,NULL,'U16',11,NULL,'RW',NULL),
 (213,'TOU_Charge_End',42355,NULL,'four_remoteControl',NULL,NULL,'U16',11,NULL,'RW',NULL),
 (214,'TOU_Executed_Date_Start',42356,NULL,'four_remoteControl',NULL,NULL,'U16',11,NULL,'RW',NULL),
 (215,'TOU_Executed_Date_End',42357,NULL,'four_remoteControl',NULL,NULL,'U16',11,NULL,'RW',NULL),
 (216,'TOU_Charge_Power_PartOne',42358,NULL,'four_remoteControl',NULL,'kW','U32',0,'0.01','RW',NULL),
 (217,'TOU_Charge_Power',42359,NULL,'four_remoteControl',NULL,'kW','U32',0,'0.01','RW',NULL),
 (218,'TOU_Executed_Day_of_Week',42360,NULL,'four_remoteControl',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (219,'Power_Control_Mode',42368,NULL,'four_remoteControl',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (220,'Reactive_Power_Setting',42369,NULL,'four_remoteControl',NULL,'kVar','I16',0,'0.01','RW',NULL),
 (221,'Power_Factor_Setting',42370,NULL,'four_remoteControl',NULL,NULL,'I16',0,'0.001','RW',NULL),
 (222,'PID_Auto_running_enable',42384,NULL,'four_remoteControl',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (223,'PID_Mode',42385,NULL,'four_remoteControl',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (224,'PID_Start_Time',42386,NULL,'four_remoteControl',NULL,NULL,'U16',11,NULL,'RW',NULL),
 (225,'PID_End_Time',42387,NULL,'four_remoteControl',NULL,NULL,'U16',11,NULL,'RW',NULL),
 (226,'PID_Voltage',42388,NULL,'four_remoteControl',NULL,'V','U16',0,'0.1','RW',NULL),
 (227,'Peak_Shaving_Control',42400,NULL,'four_remoteControl',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (228,'Peak_Shaving_Discharge_Threshold_PartOne',42401,NULL,'four_remoteControl',NULL,'kW','U32',0,'0.01','RW',NULL),
 (229,'Peak_Shaving_Discharge_Threshold',42402,NULL,'four_remoteControl',NULL,'kW','U32',0,'0.01','RW',NULL),
 (230,'Peak_Shaving_Charge_Threshold_PartOne',42403,NULL,'four_remoteControl',NULL,'kW','U32',0,'0.01','RW',NULL),
 (231,'Peak_Shaving_Charge_Threshold',42404,NULL,'four_remoteControl',NULL,'kW','U32',0,'0.01','RW',NULL),
 (232,'Passive_Manual_Gdes_PartOne',42416,NULL,'four_remoteControl',NULL,'W','I32',0,NULL,'RW',NULL),
 (233,'Passive_Manual_Gdes',42417,NULL,'four_remoteControl',NULL,'W','I32',0,NULL,'RW',NULL),
 (234,'Passive_Manual_Blo_PartOne',42418,NULL,'four_remoteControl',NULL,'W','I32',0,NULL,'RW',NULL),
 (235,'Passive_Manual_Blo',42419,NULL,'four_remoteControl',NULL,'W','I32',0,NULL,'RW',NULL),
 (236,'Passive_Manual_Bup_PartOne',42420,NULL,'four_remoteControl',NULL,'W','I32',0,NULL,'RW',NULL),
 (237,'Passive_Manual_Bup',42421,NULL,'four_remoteControl',NULL,'W','I32',0,NULL,'RW',NULL),
 (238,'IVCurveScan_Control',42432,NULL,'four_remoteControl',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (239,'IVCurveScan_Period',42433,NULL,'four_remoteControl',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (240,'IVCurveScan_Oneshot',42434,NULL,'four_remoteControl',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (241,'IVCurveScan_ReadChannel',42435,NULL,'four_remoteControl',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (242,'BatConfig_ID',42700,NULL,'four_energyParameter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (243,'BatConfig_Potocol',42701,NULL,'four_energyParameter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (244,'BatConfig_Cell_Type',42702,NULL,'four_energyParameter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (245,'BatConfig_Capacity',42703,NULL,'four_energyParameter',NULL,'Ah','U16',0,NULL,'RW',NULL),
 (246,'PV_Generation_Ratio',42720,NULL,'four_energyParameter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (247,'Energy_Purchase_Ratio',42721,NULL,'four_energyParameter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (248,'Energy_Selling_Ratio',42722,NULL,'four_energyParameter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (249,'Bat_Charge_Ratio',42723,NULL,'four_energyParameter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (250,'Bat_Discharge_Ratio',42724,NULL,'four_energyParameter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (251,'Intelligent_Load_Control',42835,NULL,'four_energyParameter',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (252,'Intelligent_Load_Start',42836,NULL,'four_energyParameter',NULL,NULL,'U16',11,NULL,'RW',NULL),
 (253,'Intelligent_Load_End',42837,NULL,'four_energyParameter',NULL,NULL,'U16',11,NULL,'RW',NULL),
 (254,'Factory_Mode',60000,NULL,'four_factory',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (255,'Factory_Password',60001,NULL,'four_factory',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (256,'Factory_PV_Generation_Total_PartOne',60002,NULL,'four_factory',NULL,'kWh','U32',0,'0.1','RW',NULL),
 (257,'Factory_PV_Generation_Total',60003,NULL,'four_factory',NULL,'kWh','U32',0,'0.1','RW',NULL),
 (258,'Factory_Reserved',60004,NULL,'four_factory',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (259,'Clear_Battery_Event',60005,NULL,'four_factory',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (260,'Calibration_Voltage',60023,NULL,'four_factory',NULL,NULL,'U16',0,'0.001','RW',NULL),
 (261,'Calibration_Current',60024,NULL,'four_factory',NULL,NULL,'U16',0,'0.001','RW',NULL),
 (262,'powerOn_1',NULL,0,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (263,'powerOn_2',NULL,1,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (264,'powerOn_3',NULL,2,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (265,'powerOn_4',NULL,3,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (266,'powerOn_5',NULL,4,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (267,'powerOn_6',NULL,5,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (268,'powerOn_7',NULL,6,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (269,'powerOn_8',NULL,7,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (270,'powerOn_9',NULL,8,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (271,'powerOn_10',NULL,9,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (272,'powerOn_11',NULL,10,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (273,'powerOn_12',NULL,11,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (274,'voltageProtection_1',NULL,64,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (275,'voltageProtection_2',NULL,65,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (276,'voltageProtection_3',NULL,66,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (277,'voltageProtection_4',NULL,67,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (278,'voltageProtection_5',NULL,68,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (279,'voltageProtection_6',NULL,69,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (280,'voltageProtection_7',NULL,70,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (281,'voltageProtection_8',NULL,71,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (282,'voltageProtection_9',NULL,72,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (283,'voltageProtection_10',NULL,73,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (284,'voltageProtection_11',NULL,74,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (285,'voltageProtection_12',NULL,75,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (286,'voltageProtection_13',NULL,76,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (287,'voltageProtection_14',NULL,77,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (288,'voltageProtection_15',NULL,78,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (289,'voltageProtection_16',NULL,79,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (290,'voltageProtection_17',NULL,80,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (291,'voltageProtection_18',NULL,81,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (292,'frequencyProtect_1',NULL,128,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (293,'frequencyProtect_2',NULL,129,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (294,'frequencyProtect_3',NULL,130,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (295,'frequencyProtect_4',NULL,131,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (296,'frequencyProtect_5',NULL,132,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (297,'frequencyProtect_6',NULL,133,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (298,'frequencyProtect_7',NULL,134,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (299,'frequencyProtect_8',NULL,135,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (300,'frequencyProtect_9',NULL,136,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (301,'frequencyProtect_10',NULL,137,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (302,'frequencyProtect_11',NULL,138,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (303,'frequencyProtect_12',NULL,139,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (304,'frequencyProtect_13',NULL,140,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (305,'frequencyProtect_14',NULL,141,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (306,'dciProtect_1',NULL,192,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (307,'dciProtect_2',NULL,193,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (308,'dciProtect_3',NULL,194,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (309,'dciProtect_4',NULL,195,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (310,'dciProtect_5',NULL,196,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (311,'dciProtect_6',NULL,197,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (312,'dciProtect_7',NULL,198,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (313,'dciProtect_8',NULL,199,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (314,'dciProtect_9',NULL,200,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (315,'dciProtect_10',NULL,201,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (316,'dciProtect_11',NULL,202,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (317,'dciProtect_12',NULL,203,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (318,'dciProtect_13',NULL,204,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (319,'Logic_Interface',NULL,256,'four_saftyRule',NULL,NULL,'U16',7,NULL,'RW',NULL),
 (320,'overvoltageAndUnderload_2',NULL,257,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (321,'overvoltageAndUnderload_3',NULL,258,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (322,'overvoltageAndUnderload_4',NULL,259,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (323,'overvoltageAndUnderload_5',NULL,260,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (324,'overvoltageAndUnderload_6',NULL,261,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (325,'overvoltageAndUnderload_7',NULL,262,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (326,'overvoltageAndUnderload_8',NULL,263,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (327,'overvoltageAndUnderload_9',NULL,264,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (328,'overvoltageAndUnderload_10',NULL,265,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (329,'overvoltageAndUnderload_11',NULL,266,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (330,'overvoltageAndUnderload_12',NULL,267,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (331,'overvoltageAndUnderload_13',NULL,268,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (332,'overvoltageAndUnderload_14',NULL,269,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (333,'overvoltageAndUnderload_15',NULL,270,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (334,'overvoltageAndUnderload_16',NULL,271,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (335,'overvoltageAndUnderload_17',NULL,272,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (336,'overvoltageAndUnderload_18',NULL,273,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (337,'overvoltageAndUnderload_19',NULL,274,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (338,'overvoltageAndUnderload_20',NULL,275,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (339,'overvoltageAndUnderload_21',NULL,276,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (340,'overvoltageAndUnderload_22',NULL,277,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (341,'overvoltageAndUnderload_23',NULL,278,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (342,'overFrequencyReduction_1',NULL,320,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (343,'overFrequencyReduction_2',NULL,321,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (344,'overFrequencyReduction_3',NULL,322,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (345,'overFrequencyReduction_4',NULL,323,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (346,'overFrequencyReduction_5',NULL,324,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (347,'overFrequencyReduction_6',NULL,325,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (348,'overFrequencyReduction_7',NULL,326,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (349,'overFrequencyReduction_8',NULL,327,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (350,'overFrequencyReduction_9',NULL,328,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (351,'overFrequencyReduction_10',NULL,329,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (352,'overFrequencyReduction_11',NULL,330,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (353,'overFrequencyReduction_12',NULL,331,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (354,'overFrequencyReduction_13',NULL,332,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (355,'overFrequencyReduction_14',NULL,333,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (356,'overFrequencyReduction_15',NULL,334,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (357,'overFrequencyReduction_16',NULL,335,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (358,'overFrequencyReduction_17',NULL,336,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (359,'overFrequencyReduction_18',NULL,337,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (360,'overFrequencyReduction_19',NULL,338,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (361,'overFrequencyReduction_20',NULL,339,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (362,'overFrequencyReduction_21',NULL,340,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (363,'overFrequencyReduction_22',NULL,341,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (364,'overFrequencyReduction_23',NULL,342,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (365,'overFrequencyReduction_24',NULL,343,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (366,'overFrequencyReduction_25',NULL,344,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (367,'overFrequencyReduction_26',NULL,345,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (368,'overFrequencyReduction_27',NULL,346,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (369,'overFrequencyReduction_28',NULL,347,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (370,'overFrequencyReduction_29',NULL,348,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (371,'overFrequencyReduction_30',NULL,349,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (372,'overFrequencyReduction_31',NULL,350,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (373,'overFrequencyReduction_32',NULL,351,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (374,'overFrequencyReduction_33',NULL,352,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (375,'overFrequencyReduction_34',NULL,353,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (376,'overFrequencyReduction_35',NULL,354,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (377,'reactivePower_1',NULL,384,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (378,'reactivePower_2',NULL,385,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (379,'reactivePower_3',NULL,386,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (380,'reactivePower_4',NULL,387,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (381,'reactivePower_5',NULL,388,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (382,'reactivePower_6',NULL,389,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (383,'reactivePower_7',NULL,390,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (384,'reactivePower_8',NULL,391,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (385,'reactivePower_9',NULL,392,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (386,'reactivePower_10',NULL,393,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (387,'reactivePower_11',NULL,394,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (388,'reactivePower_12',NULL,395,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (389,'reactivePower_13',NULL,396,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (390,'reactivePower_14',NULL,397,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (391,'reactivePower_15',NULL,398,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (392,'reactivePower_16',NULL,399,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (393,'reactivePower_17',NULL,400,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (394,'reactivePower_18',NULL,401,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (395,'reactivePower_19',NULL,402,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (396,'reactivePower_20',NULL,403,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (397,'reactivePower_21',NULL,404,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (398,'reactivePower_22',NULL,405,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (399,'reactivePower_23',NULL,406,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (400,'reactivePower_24',NULL,407,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (401,'reactivePower_25',NULL,408,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (402,'reactivePower_26',NULL,409,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (403,'reactivePower_27',NULL,410,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (404,'reactivePower_28',NULL,411,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (405,'reactivePower_29',NULL,412,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (406,'reactivePower_30',NULL,413,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (407,'reactivePower_31',NULL,414,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (408,'reactivePower_32',NULL,415,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (409,'reactivePower_33',NULL,416,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (410,'reactivePower_34',NULL,417,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (411,'lvrt_1',NULL,448,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (412,'lvrt_2',NULL,449,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (413,'lvrt_3',NULL,450,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (414,'lvrt_4',NULL,451,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (415,'lvrt_5',NULL,452,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (416,'lvrt_6',NULL,453,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (417,'lvrt_7',NULL,454,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (418,'lvrt_8',NULL,455,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (419,'lvrt_9',NULL,456,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (420,'lvrt_10',NULL,457,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (421,'lvrt_11',NULL,458,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (422,'lvrt_12',NULL,459,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (423,'lvrt_13',NULL,460,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (424,'lvrt_14',NULL,461,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (425,'lvrt_15',NULL,462,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (426,'lvrt_16',NULL,463,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (427,'lvrt_17',NULL,464,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (428,'lvrt_18',NULL,465,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (429,'lvrt_19',NULL,466,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (430,'lvrt_20',NULL,467,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (431,'lvrt_21',NULL,468,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (432,'lvrt_22',NULL,469,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (433,'lvrt_23',NULL,470,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (434,'lvrt_24',NULL,471,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (435,'lvrt_25',NULL,472,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (436,'lvrt_26',NULL,473,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (437,'lvrt_27',NULL,474,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (438,'lvrt_28',NULL,475,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (439,'lvrt_29',NULL,476,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (440,'lvrt_30',NULL,477,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (441,'lvrt_31',NULL,478,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (442,'lvrt_32',NULL,479,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (443,'island_1',NULL,512,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (444,'island_2',NULL,513,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (445,'island_3',NULL,514,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (446,'island_4',NULL,515,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (447,'island_5',NULL,516,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (448,'island_6',NULL,517,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (449,'island_7',NULL,518,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (450,'island_8',NULL,519,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL),
 (451,'island_9',NULL,520,'four_saftyRule',NULL,NULL,'U16',0,NULL,'RW',NULL);

-- Bit fields of parsingType-7 rows (address = infoId for safety rows).
INSERT INTO bit_table(id,address,startBit,endBit,name,"key",value,remark) VALUES
 (1,256,0,0,'logical interface enable','ljjk',NULL,NULL);

-- Polling order: one read per block.
INSERT INTO table_data_2(id,infoId,startAddress,registerCount,tableName,deviceSelect,level) VALUES
 (1,NULL,1024,14,'four_system','',1),
 (2,NULL,1056,4,'four_system','',2),
 (3,NULL,30000,2,'four_system','',3),
 (4,NULL,1152,28,'four_run','',4),
 (5,NULL,1184,5,'four_run','',5),
 (6,NULL,1200,3,'four_run','',6),
 (7,NULL,1216,6,'four_run','',7),
 (8,NULL,1232,1,'four_run','',8),
 (9,NULL,1248,3,'four_run','',9),
 (10,NULL,1264,3,'four_run','',10),
 (11,NULL,1280,4,'four_run','',11),
 (12,NULL,1296,2,'four_run','',12),
 (13,NULL,1312,2,'four_run','',13),
 (14,NULL,1328,2,'four_run','',14),
 (15,NULL,1344,2,'four_run','',15),
 (16,NULL,1360,2,'four_run','',16),
 (17,NULL,1376,3,'four_run','',17),
 (18,NULL,36864,3,'four_pcu','',18),
 (19,NULL,36880,1,'four_pcu','',19),
 (20,NULL,36896,4,'four_pcu','',20),
 (21,NULL,37120,2,'four_bdu','',21),
 (22,NULL,37136,2,'four_bdu','',22),
 (23,NULL,37376,4,'four_bms','',23),
 (24,NULL,37392,3,'four_bms','',24),
 (25,NULL,37408,3,'four_bms','',25),
 (26,NULL,41700,6,'four_paramter','',26),
 (27,NULL,41710,3,'four_paramter','',27),
 (28,NULL,41728,4,'four_paramter','',28),
 (29,NULL,41744,8,'four_paramter','',29),
 (30,NULL,41760,7,'four_paramter','',30),
 (31,NULL,41776,6,'four_paramter','',31),
 (32,NULL,41792,2,'four_paramter','',32),
 (33,NULL,41803,24,'four_control','',33),
 (34,NULL,41840,10,'four_control','',34),
 (35,NULL,42200,5,'four_control','',35),
 (36,NULL,42304,5,'four_remoteControl','',36),
 (37,NULL,42320,5,'four_remoteControl','',37),
 (38,NULL,42336,11,'four_remoteControl','',38),
 (39,NULL,42352,9,'four_remoteControl','',39),
 (40,NULL,42368,3,'four_remoteControl','',40),
 (41,NULL,42384,5,'four_remoteControl','',41),
 (42,NULL,42400,5,'four_remoteControl','',42),
 (43,NULL,42416,6,'four_remoteControl','',43),
 (44,NULL,42432,4,'four_remoteControl','',44),
 (45,NULL,42055,2,'four_writeCommands','',45),
 (46,NULL,42700,4,'four_energyParameter','',46),
 (47,NULL,42720,5,'four_energyParameter','',47),
 (48,NULL,42835,3,'four_energyParameter','',48),
 (49,NULL,60000,6,'four_factory','',49),
 (50,NULL,60023,2,'four_factory','',50),
 (51,NULL,8470,8,'four_plc','',51),
 (52,NULL,1143,9,'four_statusInfo','',52),
 (53,NULL,19009,16,'four_statusInfo','',53);

-- Fault and event texts: bit Bit of byte Byte of fault word Table (ParseData.parseFault), event_id for history.
INSERT INTO four_mainFault(id,event_id,event_name,event_desc,Byte,Bit,"Table",level) VALUES
 (1,1,'Grid over-voltage','Grid voltage above the protection limit',0,0,1,'fault'),
 (2,2,'Grid under-voltage','Grid voltage below the protection limit',0,1,1,'fault'),
 (3,3,'Grid over-frequency','Grid frequency above the protection limit',0,2,1,'fault'),
 (4,4,'Grid under-frequency','Grid frequency below the protection limit',0,3,1,'fault'),
 (5,9,'PV insulation fault','Insulation resistance of the PV array too low',1,0,1,'fault'),
 (6,17,'Over-temperature','Heat sink temperature too high',0,0,2,'alarm');
-- Bit i of a run of fault words, as ParseData.parseFault numbers it: Byte and Bit in word i / 16 (from 0). Each
-- generated fault row below takes its place from here.
CREATE TEMP VIEW fault_bit AS WITH RECURSIVE e(i) AS (SELECT 0 UNION ALL SELECT i + 1 FROM e WHERE i < 847)
 SELECT i, i % 16 / 8 AS Byte, i % 8 AS Bit, i / 16 AS word FROM e;
-- Every other bit of the fault words the near-field event read takes (Fault1-28, the status and terminal words of
-- tables 29-53): event 16(Table-1) + 8 Byte + Bit + 1, named IDnnn.
INSERT INTO four_mainFault(id,event_id,event_name,event_desc,Byte,Bit,"Table",level)
 SELECT 101 + i, i + 1, printf('ID%03d', i + 1), '', Byte, Bit, 1 + word, 'fault' FROM fault_bit
 WHERE i + 1 NOT IN (SELECT event_id FROM four_mainFault);
INSERT INTO four_pcuFault(id,event_id,event_name,event_desc,Byte,Bit,"Table",level) VALUES
 (1,1,'PCU over-current','PCU output current too high',0,0,1,'fault');
INSERT INTO four_pcuFault(id,event_id,event_name,event_desc,Byte,Bit,"Table",level)
 SELECT 1 + i, i + 1, printf('ID%03d', i + 1), '', Byte, Bit, 1 + word, 'fault' FROM fault_bit WHERE i BETWEEN 1 AND 63;
INSERT INTO four_pcuWaring(id,event_id,event_name,event_desc,Byte,Bit,"Table",level) VALUES
 (1,1,'PCU fan warning','PCU fan speed low',0,0,1,'alarm');
INSERT INTO four_dcdcFault(id,event_id,event_name,event_desc,Byte,Bit,"Table",level) VALUES
 (1,1,'DC/DC over-voltage','Battery side voltage too high',0,0,1,'fault');
INSERT INTO four_dcdcWaring(id,event_id,event_name,event_desc,Byte,Bit,"Table",level) VALUES
 (1,1,'DC/DC temperature warning','DC/DC module temperature high',0,0,1,'alarm');
INSERT INTO four_bmsFault(id,event_id,event_name,event_desc,Byte,Bit,"Table",level) VALUES
 (1,1,'Cell over-voltage','A battery cell voltage is too high',0,0,1,'fault'),
 (2,17,'Battery over-voltage protection','Battery system voltage above its protection limit',0,0,2,'fault'),
 (3,34,'Battery under-voltage protection','Battery system voltage below its protection limit',0,1,3,'fault');
INSERT INTO four_bmsFault(id,event_id,event_name,event_desc,Byte,Bit,"Table",level)
 SELECT 1 + i, i + 1, printf('ID%03d', i + 1), '', Byte, Bit, 1 + word, 'fault' FROM fault_bit
 WHERE i BETWEEN 16 AND 47 AND i + 1 NOT IN (SELECT event_id FROM four_bmsFault);

-- The battery's system protection words the near-field event read takes (FunRequest.getBATRealtimeList).
INSERT INTO info_table(id,_key,address,infoId,tableName,value,unit,dataType,parsingType,accuracy,addressType,reserved1) VALUES
 (477,'BMS_Sys_Protect0',37409,NULL,'four_bms',NULL,NULL,'U16',6,NULL,'R','2'),
 (478,'BMS_Sys_Protect1',37410,NULL,'four_bms',NULL,NULL,'U16',6,NULL,'R','3'),
-- and the PCU fault words after PCU_Fault1 (FunRequest.getPCURealtimeList reads four)
 (479,'PCU_Fault2',36897,NULL,'four_pcu',NULL,NULL,'U16',9,NULL,'R','2'),
 (480,'PCU_Fault3',36898,NULL,'four_pcu',NULL,NULL,'U16',9,NULL,'R','3'),
 (481,'PCU_Fault4',36899,NULL,'four_pcu',NULL,NULL,'U16',9,NULL,'R','4');

-- The status words (1143-1151) and the terminal's (19009-19024) the near-field event read takes (FunRequest):
-- fault words of main-fault tables 29-37 and 38-53.
INSERT INTO info_table(id,_key,address,infoId,tableName,value,unit,dataType,parsingType,accuracy,addressType,reserved1)
 WITH RECURSIVE w(n) AS (SELECT 1 UNION ALL SELECT n + 1 FROM w WHERE n < 25)
 SELECT 451 + n, CASE WHEN n <= 9 THEN 'Status_Word' || n ELSE 'Terminal_Word' || (n - 9) END,
  CASE WHEN n <= 9 THEN 1142 + n ELSE 18999 + n END, NULL, 'four_statusInfo', NULL, NULL, 'U16', 2, NULL, 'R', 28 + n FROM w;

-- Keys added to a JSON page by the database (file_id = JsonFile.fileId).
INSERT INTO new_field_table(id,"key",file_id,remark) VALUES
 (1,'Modbus_Protocol_Version',5,'protocol version shown with system info one');

-- The near-field layer (db.DbManager): JS keys (mapping_table) to the G3 and G4 register of each, the
-- rows of a function's settings (function_about), the blocks each protocol polls (*_allInterface; G4's
-- are table_data_2's), chip versions and module blocks; G3 registers are info_table rows of three_* tables
-- (keys G3_*, apart from the G4 keys that key reads look up).
CREATE TABLE `mapping_table` (`id` INTEGER NOT NULL, `monitorKey` TEXT, `type` TEXT, `threeStartAddress` TEXT, `fourStartAddress` TEXT, PRIMARY KEY(`id`));
CREATE TABLE `function_about` (`id` INTEGER NOT NULL, `name` TEXT, `monitorKey` TEXT, `threeStartAddress` TEXT NOT NULL, `fourStartAddress` TEXT NOT NULL, PRIMARY KEY(`id`));
CREATE TABLE `chip_version` (`id` INTEGER NOT NULL, `chipCode` INTEGER, `startAddress` INTEGER NOT NULL, `addressCount` INTEGER NOT NULL, PRIMARY KEY(`id`));
CREATE TABLE `group_interface` (`id` INTEGER NOT NULL, `moduleType` TEXT, `protocol` TEXT, `startAddress` INTEGER NOT NULL, `registerCount` INTEGER NOT NULL, PRIMARY KEY(`id`));
CREATE TABLE `three_allInterface` AS SELECT * FROM `table_data_2` WHERE 0;
CREATE VIEW `four_allInterface` AS SELECT * FROM `table_data_2` UNION ALL SELECT * FROM `four_fileInterface`;
CREATE VIEW `three_statusInfo` AS SELECT *, address AS startAddress, _key AS `key` FROM info_table WHERE tableName = 'three_statusInfo';
CREATE TRIGGER `three_statusInfo_upd` INSTEAD OF UPDATE OF value ON `three_statusInfo` BEGIN UPDATE info_table SET value = NEW.value WHERE id = OLD.id; END;
CREATE VIEW `three_basic` AS SELECT *, address AS startAddress, _key AS `key` FROM info_table WHERE tableName = 'three_basic';
CREATE TRIGGER `three_basic_upd` INSTEAD OF UPDATE OF value ON `three_basic` BEGIN UPDATE info_table SET value = NEW.value WHERE id = OLD.id; END;
INSERT INTO info_table(id,_key,address,infoId,tableName,value,unit,dataType,parsingType,accuracy,addressType,reserved1) VALUES
 (9001,'G3_Grid_Frequency',1156,NULL,'three_statusInfo',NULL,'Hz','U16',0,'0.01','R',NULL),
 (9002,'G3_Grid_Voltage_R',1157,NULL,'three_statusInfo',NULL,'V','U16',0,'0.1','R',NULL),
 (9003,'G3_SysTime_Year',4096,NULL,'three_basic',NULL,NULL,'U16',0,NULL,'RW',NULL);
INSERT INTO three_allInterface(id,infoId,startAddress,registerCount,tableName,deviceSelect,level) VALUES
 (1,NULL,1156,2,'three_statusInfo','',1),
 (2,NULL,4096,1,'three_basic','',2);
INSERT INTO mapping_table(id,monitorKey,type,threeStartAddress,fourStartAddress) VALUES
 (1,'inv$Grid_Frequency','1','1156','1184'),
 (2,'inv$Grid_Voltage','1','1157','1185'),
 (3,'inv$SysTime_Year','2','4096','41700'),
 (4,'inv$OffGrid_Voltage','1','-1','1200');

-- The G3 fault words of the PCS event read (0x0405-0x0416, 0x0432-0x043D): word k is main-fault table 100 + k,
-- its bit j event 16(k-1)+j+1 (IDnnn), as fault.json numbers them for the G3 pages.
INSERT INTO info_table(id,_key,address,infoId,tableName,value,unit,dataType,parsingType,accuracy,addressType,reserved1)
 WITH RECURSIVE w(n) AS (SELECT 1 UNION ALL SELECT n + 1 FROM w WHERE n < 30)
 SELECT 8970 + n, 'G3_Fault' || n, CASE WHEN n <= 18 THEN 1028 + n ELSE 1055 + n END, NULL, 'three_statusInfo',
  NULL, NULL, 'U16', 2, NULL, 'R', 100 + n FROM w;
INSERT INTO four_mainFault(id,event_id,event_name,event_desc,Byte,Bit,"Table",level)
 SELECT 1000 + i, i + 1, printf('ID%03d', i + 1), '', Byte, Bit, 101 + word, 'fault' FROM fault_bit WHERE i < 480;
-- The G3 DC-DC fault words of its event read (FunRequest.getDCDCRealtimeList): fault_word k at 0x5200 + k - 1 (the
-- DC-DC fault page's 8 words, then 2), DC-DC fault table 100 + k, its bit j event 600 + 16(k-1) + j (IDnnn), as
-- dcdcFault.json numbers them.
INSERT INTO info_table(id,_key,address,infoId,tableName,value,unit,dataType,parsingType,accuracy,addressType,reserved1)
 WITH RECURSIVE w(n) AS (SELECT 1 UNION ALL SELECT n + 1 FROM w WHERE n < 10)
 SELECT 9010 + n, 'fault_word' || n, 20991 + n, NULL, 'three_statusInfo', NULL, NULL, 'U16', 4, NULL, 'R', 100 + n FROM w;
INSERT INTO four_dcdcFault(id,event_id,event_name,event_desc,Byte,Bit,"Table",level)
 SELECT 1000 + i, 600 + i, printf('ID%03d', 600 + i), '', Byte, Bit, 101 + word, 'fault' FROM fault_bit WHERE i < 160;

-- Safety (readAllSafety): a G4 safety row stands at its infoId, read from the safety file (the near-field polling
-- order adds its file code, level 98, and its regions, level 99); the G3 register of a G4 safety row is
-- 0x0800 + infoId (the G3 island region holds 6). mapping_table type 7: inv$<G4 safety key>; type 8, a bit
-- field: inv$<bit key> at N_k, bit k of the word at N (ljjk: G4 bit_table's, G3 the 0x0900 word's bit 6).
UPDATE info_table SET address = infoId WHERE tableName = 'four_saftyRule';
CREATE TABLE `four_fileInterface` AS SELECT * FROM `table_data_2` WHERE 0;
INSERT INTO four_fileInterface(id,infoId,startAddress,registerCount,tableName,deviceSelect,level) VALUES
 (101,NULL,NULL,0,'four_saftyRule','',98);
INSERT INTO four_fileInterface(id,infoId,startAddress,registerCount,tableName,deviceSelect,level)
 SELECT 102 + infoId / 64, MIN(infoId), MIN(infoId), COUNT(*), 'four_saftyRule', '', 99 FROM info_table
 WHERE tableName = 'four_saftyRule' GROUP BY infoId / 64;
CREATE VIEW `three_safety` AS SELECT *, address AS startAddress, _key AS `key` FROM info_table WHERE tableName = 'three_safety';
CREATE TRIGGER `three_safety_upd` INSTEAD OF UPDATE OF value ON `three_safety` BEGIN UPDATE info_table SET value = NEW.value WHERE id = OLD.id; END;
INSERT INTO info_table(id,_key,address,infoId,tableName,value,unit,dataType,parsingType,accuracy,addressType,reserved1)
 SELECT 9000 + id, 'G3_' || _key, 2048 + infoId, NULL, 'three_safety', NULL, unit, dataType, parsingType, accuracy,
  addressType, reserved1 FROM info_table WHERE tableName = 'four_saftyRule' AND infoId < 518;
INSERT INTO three_allInterface(id,infoId,startAddress,registerCount,tableName,deviceSelect,level)
 SELECT 3 + address / 64 - 32, NULL, MIN(address), COUNT(*), 'three_safety', '', 3 + address / 64 - 32 FROM info_table
 WHERE tableName = 'three_safety' GROUP BY address / 64;
INSERT INTO mapping_table(id,monitorKey,type,threeStartAddress,fourStartAddress)
 SELECT id, 'inv$' || _key, '7', CASE WHEN infoId < 518 THEN 2048 + infoId ELSE -1 END, infoId FROM info_table
 WHERE tableName = 'four_saftyRule' AND parsingType = 0;
INSERT INTO mapping_table(id,monitorKey,type,threeStartAddress,fourStartAddress) VALUES
 (319,'inv$ljjk','8','2304_6','256_0');

-- Room accepts user_version 0 or @Database(version); raise both together when the asset changes.
PRAGMA user_version = 1;
