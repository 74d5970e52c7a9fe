/*
 * Keeps static registries keyed by class: instance creators (also indexed by normalized tag
 * names), cached default objects, per-class property lists and property-group builders. Class
 * lookups walk the superclass chain, so a class without its own entry uses its nearest registered
 * ancestor's. Creators and builders register themselves from their constructors. The first
 * addProperty for a class copies the inherited list, so ancestor properties must be added before
 * that point to be inherited. preparePropGroupList finds the objects' common ancestor and hands
 * the target list to that ancestor's builder.
 */
package com.syrovia.editor;

import android.text.TextUtils;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzClass;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzLog;
import com.syrovia.common.DzString;
import com.syrovia.editor.DzSerializer.DzEnvironment;
import com.syrovia.editor.DzSerializer.DzSerializeClass;
import com.syrovia.editor.prop.DzPropGroupList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class DzFactory
{
	public static final DzLog Log = DzLog.getLog( "DzEditor" );

	/**
	 * 类型-类工厂
	 */
	private static final HashMap<Class<?>, ClassCreator> sClassCreator = new HashMap<Class<?>, ClassCreator>( 29 );
	/**
	 * 类名-类工厂
	 */
	private static final HashMap<String, ClassCreator> sTagNameCreator = new HashMap<String, ClassCreator>( 53 );

	/**
	 * 类型-默认实例（用于提供默认对象）
	 */
	private static final HashMap<Class<?>, DzObject> sClassDefault = new HashMap<Class<?>, DzObject>( 29 );

	/**
	 * 类型 - 类属性
	 */
	private static final HashMap<Class<?>, DzPropList> sClassProperties = new HashMap<Class<?>, DzPropList>( 29 );

	/**
	 * 类型-属性组
	 */
	private static final HashMap<Class<?>, PropGroupListBuilder> sMPropGroupsBuilders = new HashMap<Class<?>, PropGroupListBuilder>();

	/**
	 * One shared instance is returned for every empty result, so adding to it would change what
	 * all later empty lookups see.
	 */
	public static final List<DzProperty> sEmptyProperties = new ArrayList<DzProperty>();

	/**
	 * Constructing one is the registration: the constructor puts it into both creator maps,
	 * replacing any earlier entry for the same class or tag key.
	 */
	public static class ClassCreator
	{
		/** 所属的类型
		 */
		public final Class<?> Owner;
		/** 工厂
		 */
		public final DzSerializeClass Creator;
		/** 标签名
		 */
		public final String TagName;

		public ClassCreator( Class<?> owner, DzSerializeClass creator )
		{
			Owner = owner;
			Creator = creator;

			// The first name from splitUnique becomes TagName, or "" if there is none, while every
			// name is indexed as an alias key.
			ArrayList<String> names = DzString.splitUnique( creator.getTagName() );
			TagName = ( names.size() > 0 ) ? names.get( 0 ) : "";

			// This lock also guards sTagNameCreator and sClassDefault.
			synchronized( sClassCreator )
			{
				sClassCreator.put( owner, this );
				for( String name : names )
					sTagNameCreator.put( DzString.toKey( name ), this );
			}
		}

		public Object createInstance( DzEnvironment env )
		{
			return Creator.createInstance( env );
		}
	}

	/**
	 * 根据类型获取类工厂
	 * 
	 * @param _clazz
	 * @return
	 */
	public static ClassCreator getClassCreator( Class<?> _clazz )
	{
		synchronized( sClassCreator )
		{
			// Only superclasses are tried, never interfaces, and the nearest registered one wins.
			for( Class<?> clazz = _clazz; clazz != null; clazz = clazz.getSuperclass() )
				if( sClassCreator.containsKey( clazz ) ) return sClassCreator.get( clazz );

			Log.e( "getClassCreator() failed! " + _clazz.toString() );
			return null;
		}
	}

	/**
	 * 通过类名获取类工厂
	 * 
	 * @param tagName
	 * @return
	 */
	public static ClassCreator getClassCreator( String tagName )
	{
		// Normalized with toKey, as at registration, so the lookup matches however registration
		// normalized the name.
		final String key = DzString.toKey( tagName );

		synchronized( sClassCreator ) { return sTagNameCreator.containsKey( key ) ? sTagNameCreator.get( key ) : null; }
	}

	/**
	 * 创建类实例
	 * 
	 * @param env
	 * @param clazz
	 * @return
	 */
	public static Object createInstance( DzEnvironment env, Class<?> clazz )
	{
		ClassCreator creator = getClassCreator( clazz );
		return ( creator == null ) ? null : creator.createInstance( env );
	}

	/**
	 * 创建类实例
	 * 
	 * @param env
	 * @param tagName
	 * @return
	 */
	public static Object createInstance( DzEnvironment env, String tagName )
	{
		ClassCreator creator = getClassCreator( tagName );
		return ( creator == null ) ? null : creator.createInstance( env );
	}

	/**
	 * 输出已有类信息
	 */
	public static void logClassCreators()
	{
		// All the work, including property lookups, is skipped unless verbose logging is on.
		if( Log.vEnabled() )
			synchronized( sClassCreator )
			{
				DzArrayList<String> names = new DzArrayList<String>();
				for( ClassCreator c : sClassCreator.values() )
					names.sortAdd( c.TagName, DzString.sComparatorIgnoreCase );

				int n = 0;
				for( String name : names )
				{
					++n;
					// Looks each class up again by its TagName; the lock is re-entrant, so this
					// nested synchronized call does not block.
					ClassCreator creator = getClassCreator( name );
					// A null key collection keeps every data-affecting property.
					List<DzProperty> props = getProperties( creator.Owner, null );
					if( props != null && !props.isEmpty() )
					{
						Log.v( "Class " + DzInteger.toString( n, 2 ) + " " + name + " (" + props.size() + ")" );
						for( DzProperty property : props )
							Log.v( "    " + property.Name + ", " + DzInteger.toHexString( property.Flags ) + ", " + property.DefValue );
					}
					else
					{
						Log.v( "Class " + DzInteger.toString( n, 2 ) + " " + name + " (0)" );
						Log.v( "    (none)" );
					}
				}

				Log.v( "************************" );

				// The second listing covers classes owning a property list, sorted by class name,
				// with their count of names including aliases.
				names.clear();
				HashMap<String, Class<?>> clazzes = new HashMap<String, Class<?>>();
				for( Class<?> clazz : sClassProperties.keySet() )
				{
					names.sortAdd( clazz.getName(), DzString.sComparator );
					clazzes.put( clazz.getName(), clazz );
				}

				n = 0;
				for( String name : names )
				{
					++n;
					DzPropList mPropList = sClassProperties.get( clazzes.get( name ) );
					Log.v( "Class " + DzInteger.toString( n, 2 ) + " " + name + ", " + mPropList.mNames.size() );
				}
			}
	}

	/**
	 * 获取指定类型的默认对象
	 * 
	 * @param clazz
	 * @return
	 */
	public static DzObject getClassDefault( Class<?> clazz )
	{
		return getClassDefault( clazz, null );
	}

	/**
	 * 获取指定类型的默认对象
	 * 
	 * @param clazz
	 * @param env
	 * @return
	 */
	public static DzObject getClassDefault( Class<?> clazz, DzEnvironment env )
	{
		// The whole check-create-cache sequence runs under the lock, so each class gets at most
		// one cached default.
		synchronized( sClassCreator )
		{
			DzObject result = null;

			// Without an environment nothing is created or cached, so the result is null until
			// some call passes an env.
			if( !sClassDefault.containsKey( clazz ) )
			{
				// 没有环境时不创建也不缓存默认对象
				if( env != null )
				{
					try
					{
						ClassCreator creator = getClassCreator( clazz );
						if( creator != null )
						{
							Object obj = creator.createInstance( env );
							if( obj instanceof DzObject ) result = ( DzObject )obj;
						}
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}

					// A missing creator, a non-DzObject result or a thrown exception all fall back
					// to a plain DzObject, which is cached, so creation is not retried.
					if( result == null ) result = new DzObject();

					sClassDefault.put( clazz, result );
				}
			}
			else
				result = sClassDefault.get( clazz );

			return result;
		}
	}

	/**
	 * 获取指定类型的属性列表
	 * 
	 * @param clazz
	 * @return
	 */
	public static Collection<DzProperty> getProperties( Class<?> clazz )
	{
		DzPropList mPropList = getPropList( clazz );
		// Map values have no order, and a property stored under several alias keys appears once
		// per alias.
		return ( mPropList == null ) ? sEmptyProperties : mPropList.mProps.values();
	}

	/**
	 * 获取指定类型的属性列表
	 * 
	 * @param clazz
	 * @param propKeys
	 * @return
	 */
	public static List<DzProperty> getProperties( Class<?> clazz, Collection<String> propKeys )
	{
		DzPropList mPropList = getPropList( clazz );
		if( mPropList == null ) return sEmptyProperties;

		List<DzProperty> result = new ArrayList<DzProperty>( 15 );
		// Walks names in insertion order; the name test skips alias entries, so each property
		// appears once, under its own Name.
		for( String name : mPropList.mNames )
		{
			DzProperty property = mPropList.mProps.get( DzString.toKey( name ) );
			// A force-saved property is kept even when propKeys omits its key.
			if( property.isAffectData() && DzString.equalsIgnoreCase( name, property.Name ) && ( property.isForceSave() || propKeys == null || propKeys.contains( property.Key ) ) )
				result.add( property );
		}

		return result;
	}

	/**
	 * 获取指定类型的属性对象
	 * 
	 * @param clazz
	 * @param name
	 * @return
	 */
	public static DzProperty getProperty( Class<?> clazz, String name )
	{
		DzPropList mPropList = getPropList( clazz );
		return ( mPropList == null ) ? null : mPropList.get( name );
	}

	/**
	 * 添加类属性
	 * 
	 * @param name
	 * @param prop
	 */
	static void addProperty( String name, DzProperty prop )
	{
		synchronized( sClassProperties )
		{
			// Copying the nearest ancestor's list keeps inherited properties while new ones land
			// only in this class's copy; ancestor properties added after this copy do not reach
			// the class.
			if( !sClassProperties.containsKey( prop.Owner ) ) // 如果没有获取过属性列表
			{
				DzPropList mPropList = getPropList( prop.Owner );
				mPropList = ( mPropList == null ) ? new DzPropList() : mPropList.clone();
				sClassProperties.put( prop.Owner, mPropList );
			}

			sClassProperties.get( prop.Owner ).add( name, prop );
		}
	}

	static class DzPropList
	{
		final List<String> mNames = new ArrayList<String>( 15 );
		final HashMap<String, DzProperty> mProps = new HashMap<String, DzProperty>( 15 );

		public void add( String name, DzProperty prop )
		{
			if( !TextUtils.isEmpty( name ) )
			{
				String key = DzString.toKey( name );
				// An equal key is swapped for the property's own Key string, so the map stores
				// that same string instance.
				if( prop.Key.equals( key ) ) key = prop.Key;

				// A repeated key replaces the property but keeps the first spelling and its
				// position in mNames.
				if( !mProps.containsKey( key ) ) mNames.add( name );
				mProps.put( key, prop );
			}
		}

		public DzProperty get( String name )
		{
			final String key = DzString.toKey( name );
			return mProps.containsKey( key ) ? mProps.get( key ) : null;
		}

		@Override
		public DzPropList clone()
		{
			// The lists are copied but the DzProperty objects are shared with the source.
			DzPropList result = new DzPropList();

			result.mNames.addAll( mNames );
			result.mProps.putAll( mProps );

			return result;
		}
	}

	/**
	 * 返回指定类属性列表
	 * 
	 * @param clazz
	 * @return
	 */
	static DzPropList getPropList( Class<?> clazz )
	{
		Class<?> _clazz = clazz;
		// The lock is taken per step rather than across the walk, so another thread can register a
		// list between steps.
		while( _clazz != null )
		{
			synchronized( sClassProperties ) { if( sClassProperties.containsKey( _clazz ) ) return sClassProperties.get( _clazz ); }
			_clazz = _clazz.getSuperclass();
		}

		return null;
	}

	public static abstract class PropGroupListBuilder
	{
		/** 所属的类型
		 */
		public final Class<?> Owner;

		public PropGroupListBuilder( Class<?> owner )
		{
			Owner = owner;
			// Construction registers the builder for its owner, replacing any earlier one.
			synchronized( sMPropGroupsBuilders ) { sMPropGroupsBuilders.put( owner, this ); }
		}

		/**
		 * Fills toList for the objects' common ancestor class.
		 */
		abstract public void preparePropGroupList( DzPropGroupList toList, Class<?> ancestor );
	}

	/**
	 * 返回指定类型的属性组列表构建器
	 * 
	 * @param _clazz
	 * @return
	 */
	public static PropGroupListBuilder getPropGroupListBuilder( Class<?> _clazz )
	{
		synchronized( sMPropGroupsBuilders )
		{
			for( Class<?> clazz = _clazz; clazz != null; clazz = clazz.getSuperclass() )
				if( sMPropGroupsBuilders.containsKey( clazz ) ) return sMPropGroupsBuilders.get( clazz );

			Log.e( "getPropGroupListBuilder() failed! " + _clazz.toString() );
			return null;
		}
	}

	public static Class<?> getObjectsAncestor( List<?> objects )
	{
		// Null or empty input, or a list holding only nulls, yields Object.class.
		if( objects == null || objects.isEmpty() ) return Object.class;

		Class<?> ancestor = null; // 对象的共同的祖先类
		for( Object o : objects )
		{
			if( o == null ) continue;
			Class<?> clazz = o.getClass();

			if( ancestor == null )
			{
				ancestor = clazz;
			}
			else
			// 求最近共同祖先
			{
				// Climbs the current ancestor until isSubclassOf accepts the new class; for A and
				// B both extending Base, starting from A it stops at Base once B is tested.
				while( ancestor != null && !DzClass.isSubclassOf( clazz, ancestor ) )
					ancestor = ancestor.getSuperclass();
			}
			// A null ancestor means the climb went past Object, so no further object can change
			// the result.
			if( ancestor == null ) break;
		}

		if( ancestor == null ) ancestor = Object.class;
		return ancestor;
	}

	/**
	 * 准备指定对象列表的属性组列表
	 * 
	 * @param objects
	 * @param toList
	 * @return
	 */
	public static boolean preparePropGroupList( List<?> objects, DzPropGroupList toList )
	{
		return preparePropGroupList( objects, true, toList );
	}

	/**
	 * 准备指定对象列表的属性组列表
	 * 
	 * @param objects
	 * @param noBuildIfAllSame
	 * @param toList
	 * @return
	 */
	public static boolean preparePropGroupList( List<?> objects, boolean noBuildIfAllSame, DzPropGroupList toList )
	{
		// False means nothing was built: empty input, no builder for the ancestor, or every object
		// of one class when that is allowed.
		if( objects == null || objects.isEmpty() ) return false;

		Class<?> ancestor = getObjectsAncestor( objects ); // 对象的共同的祖先类
		PropGroupListBuilder mBuilder = getPropGroupListBuilder( ancestor );
		if( mBuilder == null ) return false;

		// The builder lookup above already ran, so a missing builder returns false even for a
		// mixed list.
		if( noBuildIfAllSame && objects != null && !objects.isEmpty() )
		{
			boolean sameType = true;
			// Nulls are ignored; the list counts as same-type when every non-null object's class
			// is exactly the ancestor.
			for( Object obj : objects )
				if( obj != null && ancestor != obj.getClass() )
				{
					sameType = false;
					break;
				}

			if( sameType ) return false;
		}

		// Only this path fills toList, so true always means the builder ran.
		mBuilder.preparePropGroupList( toList, ancestor );
		return true;
	}
}
