/*
 * Converts an RTZ32 configuration to and from a set of numbered binary tables. serialize walks the
 * known table numbers in ascending order, builds the matching table object for each and stores the
 * bytes it produces in the tables map under its number. deserialize walks the same numbers,
 * rebuilds a table object for each number through the private dispatcher and lets it write its
 * decoded contents back into the configuration. The map and the configuration object are shared
 * state: serialize reads the configuration and fills the map, while deserialize reads the map and
 * writes into the configuration. The map must therefore be filled, by serialize or by the caller,
 * before deserialize has any effect.
 */
package art.servers.rtzserver.controller;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_1;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_11_28;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_2;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_3;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_31;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_32;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_33;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_34;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_35;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_36;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_37;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_38_40;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_4;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_42;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_43;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_44;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_45;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_46;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_5;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_6;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_7;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.eprom.RTZ32_Configuration_Table_91;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.eprom.RTZ32_Configuration_Table_92;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.eprom.RTZ32_Configuration_Table_93;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.eprom.RTZ32_Configuration_Table_94;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.eprom.RTZ32_Configuration_Table_95;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.microregulation.RTZ32_Configuration_Table_65;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.microregulation.RTZ32_Configuration_Table_66;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.microregulation.RTZ32_Configuration_Table_67;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.microregulation.RTZ32_Configuration_Table_68;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.microregulation.RTZ32_Configuration_Table_69;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.timetables.RTZ32_Configuration_Table_50;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.timetables.RTZ32_Configuration_Table_51;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.timetables.RTZ32_Configuration_Table_52;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.timetables.RTZ32_Configuration_Table_53_60;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_70;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_71;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_72;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_73;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_74;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_75;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_78;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_79;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_80;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_81;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_82_85;

import java.util.HashMap;

public class Controller_RTZ32_Factory_Configuration {
	/**
	 * Holds the binary form of each table, keyed by table number; serialize fills it and
	 * deserialize reads it, and bytes put under an existing number replace the previous entry.
	 */
	public HashMap<Integer, byte[]> tables = new HashMap<Integer, byte[]>();
	public RTZ32_Configuration configuration = null;
	
	/**
	 * The same configuration object is the source of every table written by serialize and the
	 * target that deserialize updates in place and then returns.
	 */
	public Controller_RTZ32_Factory_Configuration(RTZ32_Configuration configuration) {
		this.configuration = configuration;
	}
	
	/**
	 * Encodes table numbers 1 to 7, 11 to 28, 31 to 40, 42 to 46, 50 to 60, 65 to 75, 78 to 85 and
	 * 95, in that order; ranges that share one table class are covered by loops that pass each
	 * number to that class.
	 */
	public void serialize() throws Exception {
		try {
			serialize(new RTZ32_Configuration_Table_1(1));
			serialize(new RTZ32_Configuration_Table_2(2));
			serialize(new RTZ32_Configuration_Table_3(3));
			serialize(new RTZ32_Configuration_Table_4(4));
			serialize(new RTZ32_Configuration_Table_5(5));
			serialize(new RTZ32_Configuration_Table_6(6));
			serialize(new RTZ32_Configuration_Table_7(7));
			// One class covers all eighteen tables from 11 to 28, so each iteration builds it with
			// a different number, for example i = 12 produces the bytes stored under key 12.
			for (int i = 11; i <= 28; i++) serialize(new RTZ32_Configuration_Table_11_28(i));
			
			serialize(new RTZ32_Configuration_Table_31(31));
			serialize(new RTZ32_Configuration_Table_32(32));
			serialize(new RTZ32_Configuration_Table_33(33));
			serialize(new RTZ32_Configuration_Table_34(34));
			serialize(new RTZ32_Configuration_Table_35(35));
			serialize(new RTZ32_Configuration_Table_36(36));
			serialize(new RTZ32_Configuration_Table_37(37));
			for (int i = 38; i <= 40; i++) serialize(new RTZ32_Configuration_Table_38_40(i));
			
			serialize(new RTZ32_Configuration_Table_42(42));
			serialize(new RTZ32_Configuration_Table_43(43));
			serialize(new RTZ32_Configuration_Table_44(44));
			serialize(new RTZ32_Configuration_Table_45(45));
			serialize(new RTZ32_Configuration_Table_46(46));
			
			serialize(new RTZ32_Configuration_Table_50(50));
			serialize(new RTZ32_Configuration_Table_51(51));
			serialize(new RTZ32_Configuration_Table_52(52));
			for (int i = 53; i <= 60; i++) serialize(new RTZ32_Configuration_Table_53_60(i));
			
			serialize(new RTZ32_Configuration_Table_65(65));
			serialize(new RTZ32_Configuration_Table_66(66));
			serialize(new RTZ32_Configuration_Table_67(67));
			serialize(new RTZ32_Configuration_Table_68(68));
			serialize(new RTZ32_Configuration_Table_69(69));
			
			serialize(new RTZ32_Configuration_Table_70(70));
			serialize(new RTZ32_Configuration_Table_71(71));
			serialize(new RTZ32_Configuration_Table_72(72));
			serialize(new RTZ32_Configuration_Table_73(73));
			serialize(new RTZ32_Configuration_Table_74(74));
			serialize(new RTZ32_Configuration_Table_75(75));
			
			serialize(new RTZ32_Configuration_Table_78(78));
			serialize(new RTZ32_Configuration_Table_79(79));
			serialize(new RTZ32_Configuration_Table_80(80));
			serialize(new RTZ32_Configuration_Table_81(81));
			for (int i = 82; i <= 85; i++) serialize(new RTZ32_Configuration_Table_82_85(i));
			
			serialize(new RTZ32_Configuration_Table_95(95));
		}
		catch (Exception exception) {
			// If a table fails, the trace is printed and the exception rethrown; tables encoded
			// before the failure stay in the map and later ones are not produced.
			exception.printStackTrace();
			throw exception;
		}
	}
	
	/**
	 * Decodes the map entries for the same number ranges that serialize writes, in ascending
	 * order, and returns the updated configuration; numbers with no entry are skipped by the
	 * private method, so a partly filled map updates only the matching parts of the configuration.
	 */
	public RTZ32_Configuration deserialize() throws Exception {
		// One counter is reused: each block sets its first number and the loop runs to the block's
		// last number inclusive.
		int i = 0;
		try {
			i = 1;
			for (; i <= 7; i++) deserialize(configuration, i, tables.get(i));
		
			i = 11;
			for (; i <= 28; i++) deserialize(configuration, i, tables.get(i));
		
			i = 31;
			// Tables 31 to 37 and 38 to 40 use different classes, but a single loop is enough here
			// because the private dispatcher chooses the class from the number.
			for (; i <= 40; i++) deserialize(configuration, i, tables.get(i));
		
			i = 42;
			for (; i <= 46; i++) deserialize(configuration, i, tables.get(i));
		
			i = 50;
			for (; i <= 60; i++) deserialize(configuration, i, tables.get(i));
		
			i = 65;
			for (; i <= 75; i++) deserialize(configuration, i, tables.get(i));
	
			i = 78;
			for (; i <= 85; i++) deserialize(configuration, i, tables.get(i));
		
			i = 95;
			deserialize(configuration, i, tables.get(i));
			
			return configuration;
		} 
		catch (Exception e) {
			// A failing table stops the walk; tables decoded before it have already changed the
			// configuration, and those changes are not undone before the exception is rethrown.
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Stores the table's bytes under the table's own number field, so the key is whatever number
	 * the table object carries.
	 */
	private void serialize(RTZ32_Configuration_Table table) throws Exception {
		tables.put(table.number, table.serialize(configuration));
	}
	
	/**
	 * Maps a table number to its table class and lets that table decode data into configuration;
	 * the parameter shadows the field, and the public method passes the field itself.
	 */
	private void deserialize(RTZ32_Configuration configuration, int tableNumber, byte[] data) throws Exception {
		// A number with no entry in the map arrives as null and is ignored, leaving the matching
		// part of the configuration unchanged.
		if (data == null) return;
		RTZ32_Configuration_Table table = null;
		// Ranges served by one shared class are tested before the switch because a case label
		// holds a single value; for example 39 lies in 38 to 40 and builds
		// RTZ32_Configuration_Table_38_40 with 39, while 37 falls through to the switch and gets
		// RTZ32_Configuration_Table_37.
		if ((tableNumber >= 11) && (tableNumber <= 28)) table = new RTZ32_Configuration_Table_11_28(tableNumber);
		else if ((tableNumber >= 38) && (tableNumber <= 40)) table = new RTZ32_Configuration_Table_38_40(tableNumber);
		else if ((tableNumber >= 53) && (tableNumber <= 60)) table = new RTZ32_Configuration_Table_53_60(tableNumber);
		else if ((tableNumber >= 82) && (tableNumber <= 85)) table = new RTZ32_Configuration_Table_82_85(tableNumber);
		else switch (tableNumber) {
			case 1: 	table = new RTZ32_Configuration_Table_1(tableNumber); break;
			case 2: 	table = new RTZ32_Configuration_Table_2(tableNumber); break;
			case 3: 	table = new RTZ32_Configuration_Table_3(tableNumber); break;
			case 4: 	table = new RTZ32_Configuration_Table_4(tableNumber); break;
			case 5: 	table = new RTZ32_Configuration_Table_5(tableNumber); break;
			case 6: 	table = new RTZ32_Configuration_Table_6(tableNumber); break;
			case 7: 	table = new RTZ32_Configuration_Table_7(tableNumber); break;
			case 31: 	table = new RTZ32_Configuration_Table_31(tableNumber); break;
			case 32: 	table = new RTZ32_Configuration_Table_32(tableNumber); break;
			case 33: 	table = new RTZ32_Configuration_Table_33(tableNumber); break;
			case 34: 	table = new RTZ32_Configuration_Table_34(tableNumber); break;
			case 35: 	table = new RTZ32_Configuration_Table_35(tableNumber); break;
			case 36: 	table = new RTZ32_Configuration_Table_36(tableNumber); break;
			case 37: 	table = new RTZ32_Configuration_Table_37(tableNumber); break;
			case 42: 	table = new RTZ32_Configuration_Table_42(tableNumber); break;
			case 43: 	table = new RTZ32_Configuration_Table_43(tableNumber); break;
			case 44: 	table = new RTZ32_Configuration_Table_44(tableNumber); break;
			case 45: 	table = new RTZ32_Configuration_Table_45(tableNumber); break;
			case 46: 	table = new RTZ32_Configuration_Table_46(tableNumber); break;
			case 50: 	table = new RTZ32_Configuration_Table_50(tableNumber); break;
			case 51: 	table = new RTZ32_Configuration_Table_51(tableNumber); break;
			case 52: 	table = new RTZ32_Configuration_Table_52(tableNumber); break;
			case 65: 	table = new RTZ32_Configuration_Table_65(tableNumber); break;
			case 66: 	table = new RTZ32_Configuration_Table_66(tableNumber); break;
			case 67: 	table = new RTZ32_Configuration_Table_67(tableNumber); break;
			case 68: 	table = new RTZ32_Configuration_Table_68(tableNumber); break;
			case 69: 	table = new RTZ32_Configuration_Table_69(tableNumber); break;
			case 70: 	table = new RTZ32_Configuration_Table_70(tableNumber); break;
			case 71: 	table = new RTZ32_Configuration_Table_71(tableNumber); break;
			case 72: 	table = new RTZ32_Configuration_Table_72(tableNumber); break;
			case 73: 	table = new RTZ32_Configuration_Table_73(tableNumber); break;
			case 74: 	table = new RTZ32_Configuration_Table_74(tableNumber); break;
			case 75: 	table = new RTZ32_Configuration_Table_75(tableNumber); break;
			case 78: 	table = new RTZ32_Configuration_Table_78(tableNumber); break;
			case 79: 	table = new RTZ32_Configuration_Table_79(tableNumber); break;
			case 80: 	table = new RTZ32_Configuration_Table_80(tableNumber); break;
			case 81: 	table = new RTZ32_Configuration_Table_81(tableNumber); break;
			case 91: 	table = new RTZ32_Configuration_Table_91(tableNumber); break;
			case 92: 	table = new RTZ32_Configuration_Table_92(tableNumber); break;
			case 93: 	table = new RTZ32_Configuration_Table_93(tableNumber); break;
			case 94: 	table = new RTZ32_Configuration_Table_94(tableNumber); break;
			case 95: 	table = new RTZ32_Configuration_Table_95(tableNumber); break;
			
			// Any number not matched above gets the base table class, built with that number.
			default: 	table = new RTZ32_Configuration_Table(tableNumber); break;
		}
		// The number is set again after construction so the table decodes as the requested number,
		// whatever its constructor stored.
		table.number = tableNumber;
		table.deserialize(configuration, data);
	}
}
