/*
 * Wraps the card's ECC key-agreement calls in fm_jni_api and logs entry, exit and failures through
 * FMLog. The sponsor calls FM_CPC_GenerateAgreementDataWithECC to get an agreement handle, then
 * FM_CPC_GenerateKeyWithECC with the responder's data and that handle. The responder uses
 * FM_CPC_GenerateAgreementDataAndKeyWithECC in a single step. Every method returns 0 or throws
 * FMException.
 */
package com.caltato.crypto.dev;

import com.fmjnicard.fm_jni_api;

import fisher.man.util.FMLog;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class fmKeyAgreement {
	public fmKeyAgreement(){
		 // Probes for the FishermanJCE provider by asking it for an SM1 cipher. Every exception is
		 // caught and printed, so construction succeeds even when the provider is absent.
		 try {
			Cipher cp=Cipher.getInstance("SM1","FishermanJCE");
			if(cp!=null) return;
			else System.out.print("FishermanJCE is not Find\n");
		} catch (NoSuchAlgorithmException e) {
			try {
				// The new Exception is caught at once, and only its stack trace is printed.
				throw new  Exception("FishermanJCE is not Find\n");
			} catch (Exception e1) {
				
				e1.printStackTrace();
			}
		} catch (NoSuchProviderException e) {
			
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			
			e.printStackTrace();
		}
		
		
	}

	/**
	 * This is the sponsor's first step. phAgreementHandle is a one-element array handed to the
	 * native call, and FM_CPC_GenerateKeyWithECC later takes the agreement handle from it.
	 */
	public int FM_CPC_GenerateAgreementDataWithECC(int alg,/* 指定协商算法 */
			int hkey,
			int u32keybits,/* 密钥匙bit长度，此长度不能超过协商所生成密钥的长度 */
			byte[] pu8SponsorID,  /* 在密钥协商中，参数表示协商发起方的ID值 */
			int SponsorIDLen,/* 在密钥协商中，参数表示协商发起方ID值的长度 */
			byte[] pSponsorPubKey,/*协商发起方的ECC公钥数据(包括ECC公钥的长度) */
			byte[] pSponsorTmpPub,/* 协商发起方为本次协商生成的本次ECC密钥对的公钥part1+part2 */
			int[] phAgreementHandle/* 密钥协商句柄，用于在生成密钥阶段使用 */
			)
    {
		int rv=0;
    	// Level 0 arrows mark entry and exit, and failures are logged at level 2.
    	FMLog.printString(0,"===================================>");
    	try{
    		rv = fm_jni_api.FM_CPC_GenerateAgreementDataWithECC(alg,hkey,u32keybits,pu8SponsorID,
    				SponsorIDLen,pSponsorPubKey,pSponsorTmpPub,phAgreementHandle);
    	}
    	catch (Exception  e){
    		// The native exception text goes only to the log, while the FMException carries a
    		// fixed message.
    		FMLog.printString(2,"FM_CPC_GenerateAgreementDataWithECC Error\n"+e.toString());
    		throw new FMException("FM_CPC_GenerateAgreementDataWithECC Error\n");    		
    	}
        if(rv!=0)
        {
        	// The return code is logged here because the thrown FMException does not carry it.
        	FMLog.printString(2,"rv:"+rv);
        	throw new FMException("FM_CPC_GenerateAgreementDataWithECC Error\n");
        }  
        FMLog.printString(0,"<===================================");
        return rv;        	
    }
	/**
	 * This is the responder's single step. It takes both sides' IDs, both public keys, the
	 * sponsor's temporary public key and hkey, and passes phKeyHandle as a byte array for the
	 * agreed key handle.
	 */
	public int FM_CPC_GenerateAgreementDataAndKeyWithECC(int alg,/* 协商算法 */
			int hkey,/* ECC私钥索引号 */
			int u32keybits,/* 密钥匙bit长度，此长度不能超过协商所生成密钥的长度 */
			byte[] pu8ResponsorID,/* 在密钥协商中，参数表示响应方的ID值 */
			int ResponsorIDLen,/*在密钥协商中，参数表示响应方ID值的长度 */
			byte[] pu8SponsorID,/* 在密钥协商中，参数表示协商发起方的ID值 */
			int SponsorIDLen,/*在密钥协商中，参数表示协商发起方ID值的长度 */
			byte[] pSponsorPubkey,/*协商发起方的ECC公钥数据(包括ECC公钥的长度) */
			byte[] pSponsorTmpPubKey,/* 在密钥协商中，使用的发起方的ECC临时公钥 */
			byte[] pResponsorPubKey,/*协商响应方的ECC公钥数据(包括ECC公钥的长度) */
			byte[] pResponsorTmpPub,/*协商响应方为本次协商生成的本次ECC密钥对的公钥part1+part2 */
			byte[] phKeyHandle/* 协商好的密钥句柄 */
			)
	{
		int rv=0;
    	FMLog.printString(0,"===================================>");
    	try{
    		rv = fm_jni_api.FM_CPC_GenerateAgreementDataAndKeyWithECC(alg,hkey,u32keybits,pu8ResponsorID,
    				ResponsorIDLen,pu8SponsorID,SponsorIDLen,pSponsorPubkey,pSponsorTmpPubKey,
    				pResponsorPubKey,pResponsorTmpPub,phKeyHandle);
    	}
    	catch (Exception  e){
    		FMLog.printString(2,"FM_CPC_GenerateAgreementDataAndKeyWithECC Error\n"+e.toString());
    		throw new FMException("FM_CPC_GenerateAgreementDataAndKeyWithECC Error\n");    		
    	}
        if(rv!=0)
        {
        	FMLog.printString(2,"rv:"+rv);
        	throw new FMException("FM_CPC_GenerateAgreementDataAndKeyWithECC Error\n");
        }  
        FMLog.printString(0,"<===================================");
        return rv;  
		
	}
	/**
	 * This is the sponsor's second step. The agreement handle comes in as a plain int, so the
	 * caller passes the element of the array that FM_CPC_GenerateAgreementDataWithECC was given.
	 */
	public int FM_CPC_GenerateKeyWithECC(int u32Alg,/* 协商算法 */
			byte[] pu8ResponsorID,/* 在密钥协商中，参数表示响应方的ID值 */
			int u32ResponsorIDLen,/* 在密钥协商中，参数表示响应方ID值的长度 */
			byte[] pResponsorPubKey,/* 协商响应方的ECC公钥数据(包括ECC公钥的长度) */
			byte[] pResponsorTmpPubKey,/* 在密钥协商中，响应者的ECC临时公钥 */
			int phAgreementHandle,/* 密钥协商句柄，在第一步生成的 */
			byte[] phKeyHandle/* 密钥句柄，用于加密通信的句柄 */
			)
	{
		int rv=0;
    	FMLog.printString(0,"===================================>");
    	try{
    		rv = fm_jni_api.FM_CPC_GenerateKeyWithECC(u32Alg, pu8ResponsorID, u32ResponsorIDLen, 
    				pResponsorPubKey, pResponsorTmpPubKey, phAgreementHandle, phKeyHandle);
    	}
    	catch (Exception  e){
    		FMLog.printString(2,"FM_CPC_GenerateKeyWithECC Error\n"+e.toString());
    		throw new FMException("FM_CPC_GenerateKeyWithECC Error\n");    		
    	}
        if(rv!=0)
        {
        	FMLog.printString(2,"rv:"+rv);
        	throw new FMException("FM_CPC_GenerateKeyWithECC Error\n");
        }  
        FMLog.printString(0,"<===================================");
        return rv;      
	}
	
}
